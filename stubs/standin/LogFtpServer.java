package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * Stands in for the log FTP server (ftp.upload.example): Apache FtpServer with the one account
 * the app logs in with, storing uploads (passive mode) in a folder.
 */
class LogFtpServer {

    private final FtpServer server;

    LogFtpServer(String host, int port, File dir) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(host);
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
        dataFactory.setPassiveAddress(host);
        dataFactory.setPassiveExternalAddress(host);
        listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("upload");
        user.setPassword("FTP_PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(dir.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        server = serverFactory.createServer();
    }

    /** False while the port is taken. */
    boolean start() {
        try {
            server.start();
            return true;
        } catch (FtpException | RuntimeException e) {
            return false;
        }
    }

    void stop() {
        server.stop();
    }
}
