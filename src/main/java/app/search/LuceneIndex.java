/*
 * Manages one Lucene search index stored on disk. The constructor creates the index folder.
 * handleUpdate downloads a versioned zip archive, retrying when an attempt fails, then extracts it
 * into that folder and validates the extracted version subfolder through checkIndexFiles.
 * searchTitles opens the directory named by luceneDir, runs a query and maps each hit's stored
 * fields onto TitleData objects. This class never assigns the public version and luceneDir fields,
 * so they must be set before handleUpdate can skip an update or searchTitles can open an index.
 */
package app.search;

import android.text.TextUtils;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.search2.DownloadManager;
import app.search2.FileUtils;

import searchmodel.IndexInfo;

import net.lingala.zip4j.ZipFile;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.FSDirectory;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 对一个需要提供检索功能的索引, 抽象出来的检索类
 */
public final class LuceneIndex {

    public String indexName;
    /**
     * Absolute path of the index folder, which is where archives are saved and extracted.
     */
    public String indexPath;
    /**
     * Local index version as a numeric string; handleUpdate compares it as a long against the
     * server version.
     */
    public String version;

    public String getIndexName() {
        return indexName;
    }

    /**
     * 在 filesPath/lucene/indexName 下创建索引目录
     */
    public LuceneIndex(String filesPath, String indexName) {
        // With filesPath "/data/files" and indexName "idx", this gives /data/files/lucene/idx.
        File file = new File(filesPath + File.separator + "lucene" + File.separator + indexName);
        if (!file.exists()) {
            file.mkdirs();
        }
        indexPath = file.getAbsolutePath();
        this.indexName = indexName;
    }

    /**
     * 下载检索索引文件, 并更新
     */
    public boolean handleUpdate(IndexInfo info) {
        String version = info.version;
        String.format("%s handleUpdate start, %s", indexName, version);
        boolean download = false;
        try {
            // 本地版本不低于服务端版本时不更新
            if (!TextUtils.isEmpty(this.version) && Long.parseLong(this.version) >= Long.parseLong(version)) {
                return false;
            }
            FileUtils.deleteFiles(indexPath, ".zip", null);
            // The URL ends in lucene/<indexName>/<version>.zip, for example .../lucene/idx/20.zip
            // for version 20.
            String url = String.format("%s/%s/%s/%s%s",
                    "https://static.downloads.example", "lucene", indexName, version, ".zip");
            File zipFile = new File(indexPath, version + ".zip");
            // The do-while runs once, then retries while the counter post-decrements from 3 down
            // to 1, so there are at most four attempts in total.
            int tryDownload = 3;
            byte[] buffer = new byte[4096];
            do {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                ResponseBody responseBody = null;
                long toReadSize = 0;
                download = false;
                try {
                    // Each attempt recreates the file so bytes from a failed attempt are not left
                    // in it.
                    if(zipFile.exists()){
                        zipFile.delete();
                    }
                    if(!zipFile.getParentFile().exists()){
                        zipFile.getParentFile().mkdirs();
                    }
                    if(zipFile.getParentFile().exists()){
                        zipFile.createNewFile();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(zipFile));
                    Response response = DownloadManager.getInstance().download(url);
                    // A null response leaves responseBody null, so the next line throws and the
                    // attempt falls to the catch block as a failure.
                    responseBody = response == null ?  null : response.body();
                    toReadSize = responseBody.contentLength();
                    bis = new BufferedInputStream(responseBody.byteStream());

                    int readLength;
                    // read returns -1 at end of stream, which ends the copy loop.
                    while ((readLength = bis.read(buffer)) > 0) {
                        bos.write(buffer, 0, readLength);
                    }
                    bos.flush();
                    // This flag only means the stream ended without an exception; the length check
                    // below can still reject the attempt.
                    download = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    String.format("checkUpdate %s download err:%s count=%d", version, e.getMessage(), tryDownload);
                } finally {
                    try {
                        if(responseBody != null) {
                            responseBody.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        bis.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        bos.close();
                    } catch (Exception ignored) {
                    }
                }

                // 已知长度时以文件大小判断是否下载完整
                if (toReadSize > 0) {
                    download = zipFile.length() >= toReadSize;
                }
            } while (!download && tryDownload-- > 0);
            String.format("%s checkUpdate download %s %b", indexName, url, download);
            if (download) {
                // Extraction errors go to the outer catch and make the method return false.
                ZipFile zip = new ZipFile(zipFile);
                zip.extractAll(indexPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                // The archive is expected to unpack into a subfolder named after the version, and
                // only that subfolder is validated.
                File unzippedDir = new File(indexPath, version);
                download = checkIndexFiles(unzippedDir, info);
            }
            return download;
        } catch (Exception e) {
            e.printStackTrace();
            String.format("checkUpdate %s err:%s", indexName, e.getMessage());
            return false;
        } finally {
            String.format("%s handleUpdate over, %s", indexName, version);
        }
    }

    /**
     * 检查索引文件是否下载完成
     */
    public boolean checkIndexFiles(File dir, IndexInfo info) {
        String.format("%s checkIndesExists start", indexName);
        // A missing directory is treated like an empty one and fails the check.
        File[] listFiles = dir.exists() ? dir.listFiles() : null;
        int length = listFiles == null ? 0 : listFiles.length;
        if (length == 0) {
            String.format("%s checkIndesExists over false, luceneFNum=%d err", indexName, length);
            return false;
        }
        // With null info, the file-count check is skipped and only the empty-file check applies.
        // Otherwise, for example, fileNum 5 with 4 files present returns false.
        if(info != null) {
            int cFileNum = info.fileNum;
            if (cFileNum != length) {
                String.format("%s checkIndesExists over false, cFileNum=%d luceneFNum=%d err", indexName, cFileNum, length);
                return false;
            }
        }

        for (int i = 0; i < length; i++) {
            File indexFile = listFiles[i];
            // Any entry with zero length marks the index as incomplete.
            if (indexFile.length() <= 0) {
                String.format("%s checkIndesExists over false, %s zero", indexName, indexFile.getName());
                return false;
            }
        }
        String.format("%s checkIndesExists over true", indexName);
        return true;
    }

    public String luceneDir;
    public String getLuceneDir() {
        return luceneDir;
    }

    /**
     * 根据Query进行检索, 返回TitleData
     */
    public List<TitleData> searchTitles(Query query){
        String.format("searchQueryTD %s luceneFileAbsth=%s", indexName, luceneDir);
        FSDirectory directory = null;
        IndexReader reader = null;
        List<TitleData> titles = new ArrayList<>();
        try {
            // Each call opens and closes its own reader, so no index handle is held between
            // searches.
            directory = FSDirectory.open(new File(luceneDir));
            reader = DirectoryReader.open(directory);
            // 构造索引搜索对象
            IndexSearcher searcher = new IndexSearcher(reader);
            // Passing Integer.MAX_VALUE as the hit limit returns every matching document, in score
            // order.
            ScoreDoc[] docs = searcher.search(query, Integer.MAX_VALUE).scoreDocs;
            for (int i = 0; i < docs.length; i++) {
                Document document = searcher.doc(docs[i].doc);
                TitleData titleData = new TitleData();
                // Mid and PinYinNum are parsed as integers. A missing or non-numeric value throws,
                // and the whole search then returns null instead of a partial list.
                titleData.setMid(Integer.parseInt(document.get(TitleDataDao.Properties.Mid.columnName)));
                titleData.setSrcText(document.get(TitleDataDao.Properties.SrcText.columnName));
                titleData.setChsText(document.get(TitleDataDao.Properties.ChsText.columnName));
                titleData.setPinYin(document.get(TitleDataDao.Properties.PinYin.columnName));
                titleData.setPinYinNoSpace(document.get(TitleDataDao.Properties.PinYinNoSpace.columnName));
                titleData.setPinYinNum(Integer.parseInt(document.get(TitleDataDao.Properties.PinYinNum.columnName)));
                titleData.setLetter(document.get(TitleDataDao.Properties.Letter.columnName));
                titleData.setTextType(document.get(TitleDataDao.Properties.TextType.columnName));
                titleData.setImg(document.get(TitleDataDao.Properties.Img.columnName));
                titleData.setCid(document.get(TitleDataDao.Properties.Cid.columnName));
                titleData.setPid(document.get(TitleDataDao.Properties.Pid.columnName));
                titles.add(titleData);
            }
            return titles;
        } catch (Exception e) {
            e.printStackTrace();
            String.format("searchQueryTD %s err:%s", indexName, e.getMessage());
            // Callers get null on any error but an empty list when nothing matches.
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception ignored) {
            }
            try {
                directory.close();
            } catch (Exception ignored) {
            }
        }
    }

}
