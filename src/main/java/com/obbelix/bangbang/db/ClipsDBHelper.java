/*
 * Stores a user's saved clips, whole articles (TYPE 1) and paragraphs (TYPE 2), in the "clips"
 * table of the shared database helper. Each row keeps its Clip as an encrypted blob in CLIPS_BEAN,
 * beside the plain columns UID, FAV_ID, TYPE, ARTICLE_ID, ARTICLE_INDEX and CREATE_TIME that are
 * used for filtering and sorting. Methods returning lists decode each blob through
 * ObbelixEncryptHandler and drop rows that decode to null. Most methods filter by
 * getCurrentUserId() and drop that filter when it is null, while the count and delete-all methods
 * always bind it. Rows with a null FAV_ID hold Clips records, which only getAllOldData reads.
 */
package com.obbelix.bangbang.db;

import android.database.Cursor;

import com.obbelix.bangbang.comm.model.Clip;
import com.obbelix.bangbang.comm.model.Clips;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹
 * 
 */
public class ClipsDBHelper extends BaseDBHelper<Clip>
{

    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a partly
     * constructed helper.
     */
    private static volatile ClipsDBHelper instance;

    private ObbelixDatabaseHelper dbHelper;

    private ClipsDBHelper()
    {

        // The shared database helper is fetched once, here, and every query and statement below
        // runs through it.
        dbHelper = ObbelixDatabaseHelper.getInstance(getAppContext());
    }

    public static ClipsDBHelper getInstance()
    {
        if (null == instance)
        {// 懒加载
            synchronized (ClipsDBHelper.class)
            {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and entering the block.
                if (null == instance)
                {
                    instance = new ClipsDBHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTable()
    {
        // Every statement in this class concatenates this name into its SQL, so renaming the table
        // only needs this line.
        return "clips";
    }

    @Override
    public List<Clip> getAllData()
    {
        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        // With no current user the selection stays null, so the query returns every row in the
        // table, including those whose FAV_ID is null.
        if (userId != null)
        {
            selection = "UID = ? AND FAV_ID is not null";

            selectionArgs = new String[]
            {
                userId
            };
        }

        String[] coloumns = new String[]
        {
            "CLIPS_BEAN"
        };

        List<Clip> result = new ArrayList<Clip>();
        try
        {
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext())
            {
                byte[] array = cursor.getBlob(0);
                try
                {
                    // A decode that throws is caught per row, so one bad blob skips only that row
                    // and the loop carries on.
                    Clip clip = ObbelixEncryptHandler.fromEncryptByteArray(array, Clip.class);
                    if (clip != null)
                    {
                        result.add(clip);
                    }
                }
                catch (Exception e)
                {
                    BBLog.w("obbelix", e);
                }

            }
        }
        catch (Exception e)
        {
            // Reached if the query itself or cursor iteration fails; the list returned is then
            // empty or holds only the rows read so far.
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public List<Clip> getAllParagraphs()
    {
        Cursor cursor = null;
        String userId = getCurrentUserId();
        // The subquery finds, for each article, the largest FAV_ID among its paragraph rows,
        // compared as integers. The left join attaches that maximum to every paragraph row of the
        // article so that the rows can be sorted by it. The subquery has no UID filter, so it
        // spans the paragraph rows of all users.
        String sql = "select A.article_id,type,article_index,fav_id,clips_bean,B.max_fav_id from " + getTable()
                + " A left join ( select article_id,max(CAST(fav_id as INT)) as max_fav_id from " + getTable()
                + " where type = 2 group by article_id ) B on A.article_id = B.article_id"
                + " where fav_id is not null and type = 2 ";
        
        String[] sqlArgs = null;
        if (userId != null)
        {
            // The leading WHERE text ends with a space, so this clause can be appended directly.
            sql += "and UID = ? ";
            sqlArgs = new String[]
            {
                userId
            };
        }

        // Groups paragraphs by article, newest article first. For example, if article X has
        // paragraphs with FAV_ID 5 and 9 and article Y has one with FAV_ID 7, X's rows sort as 9
        // and come before Y's, and within X they follow article_index ascending.
        sql += " order by CAST(max_fav_id as INT) desc,article_index asc";

        List<Clip> result = new ArrayList<Clip>();
        try
        {
            cursor = dbHelper.rawQuery(sql, sqlArgs);
            while (cursor.moveToNext())
            {
                // Index 4 is clips_bean in the select list, which is article_id, type,
                // article_index, fav_id, clips_bean, max_fav_id.
                byte[] array = cursor.getBlob(4);
                try
                {
                    Clip clip = ObbelixEncryptHandler.fromEncryptByteArray(array, Clip.class);
                    if (clip != null)
                    {
                        result.add(clip);
                    }
                }
                catch (Exception e)
                {
                    BBLog.w("obbelix", e);
                }

            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 只查询文章
     */
    public List<Clip> getAllArticles()
    {
        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        if (userId != null)
        {
            selection = "UID = ? and FAV_ID is not null and TYPE = 1";

            selectionArgs = new String[]
            {
                userId
            };
        }
        else
        {
            // Unlike getAllData, the no-user branch keeps the FAV_ID and TYPE filters and only
            // drops UID.
            selection = "FAV_ID is not null and TYPE = 1";
        }

        String[] coloumns = new String[]
        {
            "CLIPS_BEAN"
        };

        List<Clip> result = new ArrayList<Clip>();
        try
        {
            // The cast makes the order numeric: "10" sorts before "9" descending. As text, "9"
            // would come first.
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null,
                    " CAST(FAV_ID as INT) desc ");
            while (cursor.moveToNext())
            {
                byte[] array = cursor.getBlob(0);
                try
                {
                    Clip clip = ObbelixEncryptHandler.fromEncryptByteArray(array, Clip.class);
                    if (clip != null)
                    {
                        result.add(clip);
                    }
                }
                catch (Exception e)
                {
                    BBLog.w("obbelix", e);
                }

            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 获取上次存的收藏夹（fav_id is null)
     */
    public List<Clips> getAllOldData()
    {
        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        if (userId != null)
        {
            selection = "UID = ? AND FAV_ID is null";
            selectionArgs = new String[]
            {
                userId
            };
        }
        else
        {
            // There are no placeholders in this selection, so an empty argument array is passed.
            selection = "FAV_ID is null";
            selectionArgs = new String[]
            {

            };
        }

        String[] coloumns = new String[]
        {
            "CLIPS_BEAN"
        };

        List<Clips> result = new ArrayList<Clips>();
        try
        {
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext())
            {
                byte[] array = cursor.getBlob(0);
                try
                {
                    // These rows are decoded as Clips, not Clip, which is why this reader returns
                    // a different list type.
                    Clips clip = ObbelixEncryptHandler.fromEncryptByteArray(array, Clips.class);
                    if (clip != null)
                    {
                        result.add(clip);
                    }
                }
                catch (Exception e)
                {
                    BBLog.w("obbelix", e);
                }

            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    @Override
    public void save(Clip model)
    {

        if (model != null)
        {
            // A create time of 0 is treated as unset and replaced with the current time, so
            // getCount(long) can compare it.
            if(model.getCreateTime() == 0){
                model.setCreateTime(DateUtil.getCurObbelixTime());
            }

            byte[] clipByty = null;
            try
            {
                clipByty = ObbelixEncryptHandler.toEncryptByteArray(model);
            }
            catch (Exception e)
            {
                // If encryption throws, clipByty stays null and the row is still inserted below
                // with a null CLIPS_BEAN.
                BBLog.w("obbelix", e);
            }

            String sql = "insert into " + getTable()
                    + " (UID,FAV_ID,TYPE,ARTICLE_ID,ARTICLE_INDEX,CREATE_TIME,CLIPS_BEAN)values(?,?,?,?,?,?,?)";

            // Values follow the column list in order: the Clip's pid is stored as ARTICLE_INDEX,
            // and UID may be null when there is no current user.
            Object[] values = new Object[]
            {
                getCurrentUserId(), model.getFavId(), model.getType(), model.getArticleId(), model.getPid(),
                model.getCreateTime(), clipByty
            };

            dbHelper.execSQL(sql, values);
        }
    }

    @Override
    public void delete(String fav_id)
    {
        String sql = "delete from " + getTable() + " where fav_id = ?";
        Object[] values;
        // Without a current user, the delete matches the FAV_ID in every user's rows.
        if (getCurrentUserId() != null)
        {
            sql += " and UID = ?";
            values = new Object[]
            {
                fav_id, getCurrentUserId()
            };
        }
        else
        {
            values = new Object[]
            {
                fav_id
            };
        }

        dbHelper.execSQL(sql, values);
    }

    /**
     * 删除文章或段落
     * 
     * @param articleId
     * @param pid
     */
    public void delete(String userId,String articleId, int pid)
    {
        // Filters by the userId argument, not by the current user, and binds pid as text to match
        // article_index.
        String sql = "delete from " + getTable() + " where article_id = ? and article_index = ?";
        Object[] values;
        if (userId != null)
        {
            sql += " and UID = ?";
            values = new Object[]
            {
                articleId, String.valueOf(pid), userId
            };
        }
        else
        {
            values = new Object[]
            {
                articleId, String.valueOf(pid)
            };
        }

        dbHelper.execSQL(sql, values);
    }

    @Override
    public void deleteAll()
    {
        // String.valueOf turns a null user id into the text "null", so only rows whose UID is that
        // text match. Rows with a null FAV_ID are kept in every case.
        String sql = "delete from " + getTable() + " where UID = ? and fav_id is not null";
        dbHelper.execSQL(sql, new Object[]
        {
            String.valueOf(getCurrentUserId())
        });
    }

    public void deleteAllArticles()
    {
        // Deletes only the current user's saved articles (TYPE 1).
        String sql = "delete from " + getTable() + " where UID = ? and fav_id is not null and type = 1";
        dbHelper.execSQL(sql, new Object[]
        {
            String.valueOf(getCurrentUserId())
        });
    }

    public void deleteAllParagraphs(){
        // Deletes only the current user's saved paragraphs (TYPE 2).
        String sql = "delete from " + getTable() + " where UID = ? and fav_id is not null and type = 2";
        dbHelper.execSQL(sql, new Object[]
        {
            String.valueOf(getCurrentUserId())
        });
    }

    @Override
    public int getCount()
    {
        int result = 0;
        Cursor cursor = null;
        String userId = getCurrentUserId();

        // Counts saved rows of both types. Rows with a null FAV_ID are excluded.
        String sql = "select count(*)  from " + getTable() + " where UID = ? and fav_id is not null";

        try
        {
            cursor = dbHelper.rawQuery(sql, new String[]
            {
                String.valueOf(userId)
            });
            // count(*) yields exactly one row, so the loop body runs once.
            while (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public int getArticleCount()
    {
        int result = 0;
        Cursor cursor = null;
        String userId = getCurrentUserId();

        // Same count restricted to articles (TYPE 1), so getCount equals this plus
        // getParagraphCount.
        String sql = "select count(*)  from " + getTable() + " where UID = ? and fav_id is not null and type = 1";

        try
        {
            cursor = dbHelper.rawQuery(sql, new String[]
            {
                String.valueOf(userId)
            });
            while (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public int getParagraphCount()
    {
        int result = 0;
        Cursor cursor = null;
        String userId = getCurrentUserId();

        // Same count restricted to paragraphs (TYPE 2).
        String sql = "select count(*)  from " + getTable() + " where UID = ? and fav_id is not null and type = 2";

        try
        {
            cursor = dbHelper.rawQuery(sql, new String[]
            {
                String.valueOf(userId)
            });
            while (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public int getCount(long create_time)
    {
        int result = 0;
        Cursor cursor = null;
        String userId = getCurrentUserId();

        // The time is appended as a numeric literal and FAV_ID is not filtered, so older rows are
        // counted too. For create_time 1000, a row at 999 counts and a row at 1000 does not.
        String sql = "select count(*)  from " + getTable() + " where UID = ? and CREATE_TIME < " + create_time;

        try
        {
            cursor = dbHelper.rawQuery(sql, new String[]
            {
                String.valueOf(userId)
            });
            while (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * 根据article_id 获取收藏夹
     */
    public List<Clip> findByArticleId(String article_id)
    {
        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        if (userId != null)
        {
            // No TYPE or FAV_ID filter, so the article's own row, its paragraph rows and any rows
            // with a null FAV_ID all match.
            selection = "UID = ? and article_id = ?";
            selectionArgs = new String[]
            {
                userId, article_id
            };
        }
        else
        {
            selection = "article_id = ?";
            selectionArgs = new String[]
            {
                article_id
            };
        }

        String[] coloumns = new String[]
        {
            "CLIPS_BEAN"
        };

        List<Clip> result = new ArrayList<Clip>();
        try
        {
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext())
            {
                byte[] array = cursor.getBlob(0);
                // There is no per-row catch here, so a decode that throws ends the loop and the
                // list keeps only the rows decoded before it.
                Clip clip = ObbelixEncryptHandler.fromEncryptByteArray(array, Clip.class);
                if (clip != null)
                {
                    result.add(clip);
                }
            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public String findParagraph(String articleId,int pid)
    {

        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        if (userId != null)
        {
            // Looks up one paragraph by its article and index, returning its FAV_ID, or null when
            // nothing matches.
            selection = "UID = ? and article_id = ? and article_index = ? and type = 2";

            selectionArgs = new String[]
            {
                userId, articleId, String.valueOf(pid)
            };
        }
        else
        {
            selection = "article_id = ? and article_index = ? and type = 2";

            selectionArgs = new String[]
            {
                articleId, String.valueOf(pid)
            };
        }

        String[] coloumns = new String[]
        {
            "FAV_ID"
        };

        String result = null;
        try
        {
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null, null);
            // Only the first matching row is read; if several rows match, which FAV_ID is returned
            // depends on the database's row order.
            if (cursor.moveToNext())
            {
                result = cursor.getString(0);

            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public String findArticle(String articleId)
    {

        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        if (userId != null)
        {
            // Looks up the article's own TYPE 1 row and returns its FAV_ID, or null when the
            // article is not saved.
            selection = "UID = ? and article_id = ? and type = 1";

            selectionArgs = new String[]
            {
                userId, articleId
            };
        }
        else
        {
            selection = "article_id = ? and type = 1";

            selectionArgs = new String[]
            {
                articleId
            };
        }

        String[] coloumns = new String[]
        {
            "FAV_ID"
        };

        String result = null;
        try
        {
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext())
            {
                result = cursor.getString(0);

            }
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    @Override
    public void update(Clip model)
    {

    }

    @Override
    public Clip find(String fav_id)
    {
        return null;
    }

    /**
     * @param type clip type
     * @see Clip#getType()
     */
    public Cursor getArticlesCursor(int type)
    {
        // The cursor is returned open, so the caller must close it. It is null if the query
        // throws.
        Cursor cursor = null;
        String[] selectionArgs = null;
        String selection = null;

        String userId = getCurrentUserId();
        // With no current user the UID filter is dropped, so rows of every UID with this type are
        // returned.
        if (userId != null)
        {
            selection = "UID = ? and FAV_ID is not null and TYPE = ?";

            selectionArgs = new String[]
            {
                userId, Integer.toString(type)
            };
        }
        else
        {
            selection = "FAV_ID is not null and TYPE = ?";

            selectionArgs = new String[]
            {
                Integer.toString(type)
            };
        }

        // A cursor given to Android's CursorAdapter must include an "_id" column, so it is
        // selected alongside the blob.
        String[] coloumns = new String[]
        {
            "CLIPS_BEAN", "_id"
        };

        try
        {
            // Ordered by FAV_ID as an integer, newest first, as in getAllArticles.
            cursor = dbHelper.query(getTable(), coloumns, selection, selectionArgs, null, null,
                    " CAST(FAV_ID as INT) desc ");
 
        }
        catch (Exception e)
        {
            BBLog.w("obbelix", e);
        }
        return cursor;
    }

}
