/*
 * Runs during greenDAO's schema-upgrade callback and moves the movie database to the current
 * schema. Every step goes through raw SQL on the one Database handle it is given. If any step
 * throws, the catch block wipes every DAO table and rebuilds the schema empty, so no half-migrated
 * schema is left. In both outcomes the finally block removes the renamed _old copies.
 */
package com.data.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.data.db.DaoMaster;
import com.data.db.VODKindDao;
import com.data.db.VODMovieDao;
import com.data.db.VODMovieDetailDao;
import com.data.db.VODMovieUrlDao;
import com.rendara.utils.MLog;

import org.greenrobot.greendao.database.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * Upgrade helper that keeps the VODMOVIE and VODMOVIE_URL rows by renaming those tables,
 * recreating the schema, copying the listed columns back and dropping the renamed copies. The
 * detail table is dropped and created again, empty.
 */
public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    
    /**
     * Log tag for the SQL statements printed during the upgrade.
     */
    private static final String TAG = "DatabaseUpgradeHelper";
    
    /**
     * A null cursor factory makes SQLite use its default cursor.
     */
    public DatabaseUpgradeHelper(Context context, String name) {
        this(context,name,null);
    }
    
    
    public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    
    
    /**
     * oldVersion and newVersion are not read, so every version change runs the same steps.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

        // 要保存数据的表名
        final String tableNames[] = new String[]{"VODMOVIE", "VODMOVIE_URL"};
        
        // One builder is reused for every SQL string and column list; each use starts with
        // setLength(0) so text from the previous statement does not carry over.
        StringBuilder sbTxt = new StringBuilder();
        try {


            // 创建所有列名的map
            Map<String, String> mapAllColumnNames = new HashMap<>();
            // The column lists come from the DAO property names, so both sides of the later INSERT
            // name the same columns. A listed column that the old table lacks makes the INSERT
            // throw, which leads to the wipe-and-recreate path.
            sbTxt.append(VODMovieDao.Properties.Id.columnName).append(",")
                    .append(VODMovieDao.Properties.Mid.columnName).append(",")
                    .append(VODMovieDao.Properties.Pid.columnName).append(",")
                    .append(VODMovieDao.Properties.Kid.columnName).append(",")
                    .append(VODMovieDao.Properties.PlayPos.columnName).append(",")
                    .append(VODMovieDao.Properties.Title.columnName).append(",")
                    .append(VODMovieDao.Properties.Img.columnName).append(",")
                    .append(VODMovieDao.Properties.IsFav.columnName).append(",")
                    .append(VODMovieDao.Properties.IsHistory.columnName);
            mapAllColumnNames.put("VODMOVIE", sbTxt.toString());

            sbTxt.setLength(0);
            sbTxt.append(VODMovieUrlDao.Properties.Id.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.Url.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.UrlIndex.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.Mid.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.Pid.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.Kid.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.PlayProgress.columnName).append(",")
                    .append(VODMovieUrlDao.Properties.PlayTotalProgress.columnName);
            mapAllColumnNames.put("VODMOVIE_URL", sbTxt.toString());
            
                    

            // 把当前表改名为 表名_old
            String oldTableName = null, currentTableName, sqlStr;
            // Dropping any leftover _old table first lets the rename succeed. For VODMOVIE the two
            // statements are DROP TABLE IF EXISTS VODMOVIE_old; and ALTER TABLE VODMOVIE RENAME TO
            // VODMOVIE_old;.
            for (String tableName : tableNames) {
                currentTableName = tableName;
                sbTxt.setLength(0);
                sbTxt.append("DROP TABLE IF EXISTS ").append(currentTableName).append("_old").append(";");
                sqlStr = sbTxt.toString();
                db.execSQL(sqlStr);
                MLog.d(TAG, "sql=" + sqlStr);

                sbTxt.setLength(0);
                sbTxt.append("ALTER TABLE ").append(currentTableName).append(" RENAME TO ").append(currentTableName).append("_old").append(";");
                db.execSQL(sbTxt.toString());

            }

            // 再生成新表
            VODKindDao.createTable(db, true);
            // With true, createTable only builds a table that is absent; after the rename, these
            // names are free, so new tables are made with the current columns.
            VODMovieUrlDao.createTable(db, true);
            VODMovieDao.createTable(db, true);
            
            
            // 从旧表导入列数据
            String tableName, allColumnNames;
            // For VODMOVIE this builds INSERT INTO VODMOVIE (cols) SELECT cols FROM VODMOVIE_old;
            // using the same list on both sides. Values therefore land by column name, and the Id
            // column keeps each row's key.
            for (int i = 0, len = tableNames.length; i < len; ++i) {
                oldTableName = tableName = tableNames[i];
                // Both names in tableNames have a map entry, so the null default is not used.
                allColumnNames = mapAllColumnNames.getOrDefault(tableName, null);


                sbTxt.setLength(0);
                sbTxt.append("INSERT INTO ").append(tableName).append(" (").append(allColumnNames).append(")")
                        .append(" SELECT ").append(allColumnNames).append(" FROM ").append(oldTableName).append("_old")
                        .append(";");
                db.execSQL(sbTxt.toString());


            }
            
            
            // 详情表直接删除
             VODMovieDetailDao.dropTable(db, true);
             VODMovieDetailDao.createTable(db, true);
             
        } catch (Exception e) {
            // Any exception above ends the migration. dropAllTables removes every DAO table and
            // onCreate builds them again empty, trading the kept rows for a consistent current
            // schema.
            e.printStackTrace();
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        } finally {
            // 删除旧表，出错即停止
            for (String tableName : tableNames) {
                // Runs after both success and failure. The first drop that throws ends the loop,
                // and any later _old table is then cleared by the DROP TABLE IF EXISTS at the next
                // upgrade.
                try {
                    sbTxt.setLength(0);
                    sbTxt.append("DROP TABLE IF EXISTS ").append(tableName).append("_old").append(";");
                    db.execSQL(sbTxt.toString());
                } catch (Exception e) {
                    break;
                }

            }
        }
    }
}
