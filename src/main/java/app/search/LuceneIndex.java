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
    public String indexPath;
    public String version;

    public String getIndexName() {
        return indexName;
    }

    /**
     * 在 filesPath/lucene/indexName 下创建索引目录
     */
    public LuceneIndex(String filesPath, String indexName) {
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
            String url = String.format("%s/%s/%s/%s%s",
                    "https://static.downloads.example", "lucene", indexName, version, ".zip");
            File zipFile = new File(indexPath, version + ".zip");
            int tryDownload = 3;
            byte[] buft = new byte[4096];
            do {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                ResponseBody responseBody = null;
                long toReadSize = 0;
                download = false;
                try {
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
                    Response download1 = DownloadManager.getInstance().download(url);
                    responseBody = download1 == null ?  null : download1.body();
                    toReadSize = responseBody.contentLength();
                    bis = new BufferedInputStream(responseBody.byteStream());

                    int bis_len;
                    while ((bis_len = bis.read(buft)) > 0) {
                        bos.write(buft, 0, bis_len);
                    }
                    bos.flush();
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
                ZipFile file = new ZipFile(zipFile);
                file.extractAll(indexPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                File uzipDir = new File(indexPath, version);
                download = checkIndexFiles(uzipDir, info);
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
        File[] listFiles = dir.exists() ? dir.listFiles() : null;
        int length = listFiles == null ? 0 : listFiles.length;
        if (length == 0) {
            String.format("%s checkIndesExists over false, luceneFNum=%d err", indexName, length);
            return false;
        }
        if(info != null) {
            int cFileNum = info.fileNum;
            if (cFileNum != length) {
                String.format("%s checkIndesExists over false, cFileNum=%d luceneFNum=%d err", indexName, cFileNum, length);
                return false;
            }
        }

        for (int i = 0; i < length; i++) {
            File lf = listFiles[i];
            if (lf.length() <= 0) {
                String.format("%s checkIndesExists over false, %s zero", indexName, lf.getName());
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
        FSDirectory d = null;
        IndexReader reader = null;
        List<TitleData> res = new ArrayList<>();
        try {
            d = FSDirectory.open(new File(luceneDir));
            reader = DirectoryReader.open(d);
            // 构造索引搜索对象
            IndexSearcher searcher = new IndexSearcher(reader);
            ScoreDoc[] docs = searcher.search(query, Integer.MAX_VALUE).scoreDocs;
            for (int i = 0; i < docs.length; i++) {
                Document d1 = searcher.doc(docs[i].doc);
                TitleData cset = new TitleData();
                cset.setMid(Integer.parseInt(d1.get(TitleDataDao.Properties.Mid.columnName)));
                cset.setSrcText(d1.get(TitleDataDao.Properties.SrcText.columnName));
                cset.setChsText(d1.get(TitleDataDao.Properties.ChsText.columnName));
                cset.setPinYin(d1.get(TitleDataDao.Properties.PinYin.columnName));
                cset.setPinYinNoSpace(d1.get(TitleDataDao.Properties.PinYinNoSpace.columnName));
                cset.setPinYinNum(Integer.parseInt(d1.get(TitleDataDao.Properties.PinYinNum.columnName)));
                cset.setLetter(d1.get(TitleDataDao.Properties.Letter.columnName));
                cset.setTextType(d1.get(TitleDataDao.Properties.TextType.columnName));
                cset.setImg(d1.get(TitleDataDao.Properties.Img.columnName));
                cset.setCid(d1.get(TitleDataDao.Properties.Cid.columnName));
                cset.setPid(d1.get(TitleDataDao.Properties.Pid.columnName));
                res.add(cset);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            String.format("searchQueryTD %s err:%s", indexName, e.getMessage());
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception ignored) {
            }
            try {
                d.close();
            } catch (Exception ignored) {
            }
        }
    }

}
