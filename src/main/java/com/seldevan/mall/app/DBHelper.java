/*
 * Opens the app's local SQLite store through one shared helper, first moving a file kept under the
 * old fixed DB_NAME to the name the caller passes. onCreate builds nine tables for a fresh
 * database, and onUpgrade adds the columns that later schema versions brought, so both paths end
 * with the same columns. Every statement goes through execSQL, which runs it, logs any failure and
 * then empties the shared StringBuilder so the next statement starts clean. Android runs onCreate
 * or onUpgrade when the database is first opened, after comparing the stored version with
 * DB_VERSION.
 */
package com.seldevan.mall.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public final class DBHelper extends SQLiteOpenHelper {
  // db 名
  private final static String DB_NAME = "bbgmall";
  // 数据库版本號
  private final static int DB_VERSION = 4;
  /**
   * Set by the first getInstance call; later calls return it and ignore their dbName.
   */
  private static DBHelper mDbHelper = null;

  private DBHelper(Context context, String dbName) {
    super(context, dbName, null, DB_VERSION);
  }

  /**
   * The rename runs only while no helper exists and before one is built, so the file already sits
   * under dbName when the helper first opens it. A failed rename is passed to MyUtils.addBugInfo
   * and the helper is still built under dbName, so the old file's data is not opened.
   */
  static DBHelper getInstance(Context context, String dbName) {
    if (mDbHelper == null) {

      // 旧库文件存在时改名为新库名
      File dbFile = context.getDatabasePath(DB_NAME);
      Log.e("DBHelper", "dbFile.isExist = " + dbFile.exists());
      if (dbFile.exists()) {
        Log.e("DBHelper", "dbFile.getAbsolutePath = " + dbFile.getAbsolutePath()+
            "-getName-" + dbFile.getName() +"-getParent-" + dbFile.getParent() +
          "-getPath-" + dbFile.getPath() +"-getTotalSpace-" + dbFile.getTotalSpace());
        // The target stays in the same directory as the old file, so only the name changes.
        boolean renamed = dbFile.renameTo(new File(dbFile.getParent(), dbName));
        Log.e("DBHelper", "renamed = " + renamed);
        if (!renamed) {
          MyUtils.addBugInfo(DBHelper.class, -1, "dbFile.getAbsolutePath = " + dbFile.getAbsolutePath()+
              "-getName-" + dbFile.getName() +"-getParent-" + dbFile.getParent() +
            "-getPath-" + dbFile.getPath() +"-getTotalSpace-" + dbFile.getTotalSpace());
        }
        File dbFileNew = context.getDatabasePath(dbName);
        Log.e("DBHelper", "dbFileNew.isExist = " + dbFileNew.exists());
        Log.e("DBHelper", "dbFileNew.getAbsolutePath = " + dbFileNew.getAbsolutePath() +
            "-getName-" + dbFileNew.getName() + "-getParent-" + dbFileNew.getParent() +
          "-getPath-" + dbFileNew.getPath() + "-getTotalSpace-" + dbFileNew.getTotalSpace());
      }
      // The constructor does not open the file. Opening happens on the first getReadableDatabase
      // or getWritableDatabase call, and that is when onCreate or onUpgrade runs.
      mDbHelper = new DBHelper(context, dbName);
    }
    return mDbHelper;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // One builder serves every statement, so each append chain must be passed to execSQL before
    // the next chain starts, because execSQL clears it afterward.
    StringBuilder sql = new StringBuilder();

    // 订单
    sql.append("create table order_info (")
        // 本地id
        .append("order_id integer primary key autoincrement,")
        // 云端id
        .append("id integer,")
        .append("fk integer,")
        // 类型
        .append("type integer,")
        // 商场id
        .append("mid integer,")
        // 商场名称
        .append("mname text,")
        // 用户id
        .append("uid integer,")
        .append("sn integer,")
        // 收货人名称
        .append("name text,")
        // 收货人电话
        .append("tel text,")
        // 收货地址
        .append("addr text,")
        // 支付方式
        .append("pay_method integer,")
        .append("org_buy text,")
        // 送达时间
        .append("time_expe text,")
        // 配送方式
        .append("cour_method integer,")
        .append("cour_id integer,")
        // 配送费
        .append("cour_fee real,")
        .append("cour_worker_id integer,")
        .append("cour_worker_name text,")
        .append("cour_worker_tel text,")
        // 运费
        .append("freight real,")
        // 备注
        .append("remark text,")
        // 抬头
        .append("title text,")
        // 状态码
        .append("code integer,")
        // 状态
        .append("status integer,")
        // 是否已支付
        .append("is_paid numeric,")
        // 总费用
        .append("total real,")
        // 订单时间
        .append("order_time integer,")
        // 打包费
        .append("fee_pack integer,")
        .append("fee_sub integer,")
        // 标签
        .append("tag integer,")
        // 摊位名称
        .append("sname text,")
        // 摊位电话
        .append("stel text,")
        // 是否同步到云端
        .append("sync_remote numeric);");

    // A failed create is only logged, so the remaining tables are still attempted and onCreate
    // returns normally.
    execSQL(db, sql);

    // 订单item
    sql.append("create table order_goods (")
        // 本地id
        .append("order_goods_id integer primary key autoincrement,")
        // 订单id
        .append("order_id integer,")
        // 订单类型
        .append("order_type integer,")
        // 商品id
        .append("gid integer,")
        // 商品名称
        .append("name text,")
        // 商品数量
        .append("amount integer,")
        // 商品规格
        .append("type integer,")
        // 商品价格
        .append("price real,")
        // 商品单位
        .append("unit text);");

    // order_goods and order_goods_comp point to their parents through plain integer columns. No
    // foreign keys or indexes are declared, so nothing in the schema removes items when an order
    // row is deleted.
    execSQL(db, sql);

    // 订单item组成
    sql.append("create table order_goods_comp (")
        // 本地id
        .append("order_goods_comp_id integer primary key autoincrement,")
        // 订单item id
        .append("order_goods_id integer,")
        // 套餐组成
        .append("comp text,")
        // 商品数量
        .append("amount integer,")
        // 商品规格
        .append("type integer,")
        // 商品价格
        .append("price real);");

    execSQL(db, sql);

    sql.append("create table init_info (")
        // 本地数据id
        .append("init_info_id integer primary key autoincrement,")
        // 用户id
        .append("uid integer,")
        // 商城id
        .append("mid integer,")
        // 用户名称
        .append("username text,")
        // 商城名称
        .append("mall_name text,")
        // 权限
        .append("job integer,")
        .append("perm integer,")
        // 标签
        .append("tag integer,")
        // 密码
        .append("passwd text);");

    execSQL(db, sql);

    sql.append("create table shop (")
        // 本地数据id
        .append("id integer primary key autoincrement,")
        // 商城id
        .append("mid integer,")
        // 摊位id
        .append("sid integer,")
        // 摊位名称
        .append("name text,")
        // 摊位电话
        .append("tel text,")
        // 摊位地址
        .append("addr text,")
        // 配送方式
        .append("cour_mode integer,")
        // 摊位类型
        .append("type integer,")
        .append("mode integer);");

    execSQL(db, sql);

    sql.append("create table team (")
        // 本地数据id
        .append("id integer primary key autoincrement,")
        .append("sid integer,")
        // 团队id
        .append("team_id integer,")
        // 团队名称
        .append("name text);");

    execSQL(db, sql);

    sql.append("create table printer (")
        // 本地数据id
        .append("printer_id integer primary key autoincrement,")
        // addr 地址
        .append("addr text,")
        // type 类型
        .append("type integer,")
        // name 打印机名称
        .append("name text,")
        // width 打印纸宽度
        .append("width integer,")
        // height 打印纸高度
        .append("height integer,")
        // isCut
        .append("is_cut numeric,")
        // cont
        .append("cont integer,")
        // align
        .append("align integer,")
        // is Worker
        .append("is_worker numeric);");

    execSQL(db, sql);

    // wxid is part of the fresh schema here and is also added by the version 1 upgrade.
    sql.append("create table main (")
        .append("idloc integer primary key autoincrement,")
        // 主屏id
        .append("id integer,")
        // 主屏所在商城id
        .append("host_id integer,")
        // 主屏名称
        .append("name text,")
        // 分类id
        .append("fid integer,")
        .append("wxid integer,")
        // 标签
        .append("tag integer,")
        // 状态
        .append("status integer);");

    execSQL(db, sql);

    // udid, tel and name are created here and are also added by the version 2 and 3 upgrades, so
    // any column change must go in both places.
    sql.append("create table user (")
        .append("idloc integer primary key autoincrement,")
        .append("fk integer,")
        .append("host_id integer,")
        .append("wid integer,")
        .append("uid integer,")
        .append("udid integer,")
        .append("name text,")
        .append("tel text,")
        .append("account text,")
        .append("passwd text,")
        .append("job integer,")
        .append("perm integer,")
        .append("cids text,")
        .append("sn integer);");
    execSQL(db, sql);
  }

  /**
   * newVersion is not read; oldVersion alone picks the entry case. For example, a version 2 file
   * adds udid, sets it to 0, then adds tel and name, while a version 3 file only gets tel and
   * name. A version of 4 or above reaches default and changes nothing.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    StringBuilder sql = new StringBuilder();
    // 逐级升级，故意贯穿执行
    switch (oldVersion) {
      case 1:
        sql.append("alter table main add wxid integer;");
        execSQL(db, sql);
      case 2:
        sql.append("alter table user add udid integer;");
        execSQL(db, sql);
        // Existing rows get udid 0. Rows inserted later get NULL unless the insert sets it,
        // because no column default is declared.
        sql.append("update user set udid = 0");
        execSQL(db, sql);
      case 3:
        sql.append("alter table user add tel text;");
        execSQL(db, sql);
        sql.append("alter table user add name text;");
        execSQL(db, sql);
      default:
        break;
    }
  }

  /**
   * Each call passes a single statement, which is what SQLiteDatabase.execSQL runs. The builder is
   * cleared after both success and SQLException, so a failed statement's text never ends up in
   * front of the next one.
   */
  private void execSQL(SQLiteDatabase db, StringBuilder sql) {
    try {
      db.execSQL(sql.toString());
    } catch (SQLException e) {
      Log.d("DBHelper", sql.toString());
      e.printStackTrace();
    }
    sql.delete(0, sql.length());
  }
}
