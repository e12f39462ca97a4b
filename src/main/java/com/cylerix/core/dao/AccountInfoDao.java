/*
 * Maps AccountInfo objects to rows of a 37-column SQLite table keyed by USER_ID, as a greenDAO
 * AbstractDao. The ordinals in Properties fix one column order that every other part must follow:
 * the CREATE TABLE text, both bindValues overloads (bind index = ordinal + 1) and both readEntity
 * methods (cursor position = offset + ordinal). A column added or moved therefore has to change
 * all of them together. createTableNamed builds the table and then its PC_LINK_ID index, and can
 * rewrite the static TABLENAME that the index SQL reads. The key is the USER_ID value, which is
 * copied back from the SQLite row id after an insert, and attached entities receive the DAO's
 * session.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.AccountInfo;


import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Long is the key type: getKey, readKey and updateKeyAfterInsert all deal in the USER_ID value.
 */
public class AccountInfoDao extends AbstractDao<AccountInfo, Long> {
    /**
     * Static and not final, so one value is shared by every instance and createTableNamed can
     * overwrite it; createTable and buildCreateIndexSql read whatever value it holds at the moment
     * they run.
     */
    public static String TABLENAME = "ACCOUNT_INFO";
    /**
     * Session that attachEntity hands to each entity; set once in the constructor.
     */
    public DaoSessionSys daoSession;

    /**
     * Keeps its own reference to the session as well as passing it to the base class, so
     * attachEntity can give it to entities.
     */
    public AccountInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSys sess) {
        super(config, sess);
        this.daoSession = sess;
    }

    /**
     * Column descriptors for greenDAO queries; the fields are declared alphabetically, but the
     * ordinals assigned in the static block set the real column order.
     */
    public static class Properties
    {
        public static final org.greenrobot.greendao.Property AccountType;
        public static final org.greenrobot.greendao.Property Age;
        public static final org.greenrobot.greendao.Property BigHeadImgUrl;
        public static final org.greenrobot.greendao.Property BindEmail;
        public static final org.greenrobot.greendao.Property BindMobile;
        public static final org.greenrobot.greendao.Property BirthDay;
        public static final org.greenrobot.greendao.Property BirthMonth;
        public static final org.greenrobot.greendao.Property BirthYear;
        public static final org.greenrobot.greendao.Property City;
        public static final org.greenrobot.greendao.Property Country;
        public static final org.greenrobot.greendao.Property FBUserID;
        public static final org.greenrobot.greendao.Property IIdentityFlag;
        public static final org.greenrobot.greendao.Property IsLowVip;
        public static final org.greenrobot.greendao.Property IsVip;
        public static final org.greenrobot.greendao.Property LastModifyTime;
        public static final org.greenrobot.greendao.Property LowVipExpireTime;
        public static final org.greenrobot.greendao.Property LowVipLeftSecond;
        public static final org.greenrobot.greendao.Property NickName;
        public static final org.greenrobot.greendao.Property OrgHeadImgUrl;
        public static final org.greenrobot.greendao.Property PcGoogleId;
        public static final org.greenrobot.greendao.Property PcLinkId;
        public static final org.greenrobot.greendao.Property PcVKUid;
        public static final org.greenrobot.greendao.Property PendingEmail;
        public static final org.greenrobot.greendao.Property Province;
        public static final org.greenrobot.greendao.Property PyInitial;
        public static final org.greenrobot.greendao.Property QuanPin;
        public static final org.greenrobot.greendao.Property ServiceTime;
        public static final org.greenrobot.greendao.Property SmallHeadImgUrl;
        public static final org.greenrobot.greendao.Property SoundTextCount;
        public static final org.greenrobot.greendao.Property Status;
        public static final org.greenrobot.greendao.Property SubscriptionStatus;
        public static final org.greenrobot.greendao.Property TemplateCount;
        public static final org.greenrobot.greendao.Property UserId;
        public static final org.greenrobot.greendao.Property VipExpireTime;
        public static final org.greenrobot.greendao.Property VipLeftSecond;
        public static final org.greenrobot.greendao.Property Sex;

        public static final org.greenrobot.greendao.Property _id;

        /**
         * Each Property takes an ordinal, Java type, entity property name, primary-key flag and
         * column name. Ordinals 0 to 36 must match the CREATE TABLE column order, the bind index
         * minus one and the cursor offset; for example, PcLinkId is ordinal 2, bind index 3, read
         * at offset + 2.
         */
        static
        {
            // Only UserId carries the primary-key flag, matching USER_ID INTEGER PRIMARY KEY in
            // the table SQL.
            UserId = new org.greenrobot.greendao.Property(0, Long.class, "userId", true, "USER_ID");
            // _id is an ordinary nullable column here, not the key.
            _id = new org.greenrobot.greendao.Property(1, Long.class, "_id", false, "_ID");
            PcLinkId = new org.greenrobot.greendao.Property(2, String.class, "pcLinkId", false, "PC_LINK_ID");
            NickName = new org.greenrobot.greendao.Property(3, String.class, "nickName", false, "NICK_NAME");
            BindMobile = new org.greenrobot.greendao.Property(4, String.class, "bindMobile", false, "BIND_MOBILE");
            BindEmail = new org.greenrobot.greendao.Property(5, String.class, "bindEmail", false, "BIND_EMAIL");
            // The Java type given here decides the accessor used elsewhere: Long columns such as
            // Status and Age use getLong and Long.valueOf, and Integer columns such as Sex use
            // getInt and Integer.valueOf.
            Status = new org.greenrobot.greendao.Property(6, Long.class, "status", false, "STATUS");
            Sex = new org.greenrobot.greendao.Property(7, Integer.class, "sex", false, "SEX");
            BirthYear = new org.greenrobot.greendao.Property(8, Integer.class, "birthYear", false, "BIRTH_YEAR");
            BirthMonth = new org.greenrobot.greendao.Property(9, Integer.class, "birthMonth", false, "BIRTH_MONTH");
            BirthDay = new org.greenrobot.greendao.Property(10, Integer.class, "birthDay", false, "BIRTH_DAY");
            Age = new org.greenrobot.greendao.Property(11, Long.class, "age", false, "AGE");
            Country = new org.greenrobot.greendao.Property(12, String.class, "country", false, "COUNTRY");
            Province = new org.greenrobot.greendao.Property(13, String.class, "province", false, "PROVINCE");
            City = new org.greenrobot.greendao.Property(14, String.class, "city", false, "CITY");
            SmallHeadImgUrl = new org.greenrobot.greendao.Property(15, String.class, "smallHeadImgUrl", false, "SMALL_HEAD_IMG_URL");
            BigHeadImgUrl = new org.greenrobot.greendao.Property(16, String.class, "bigHeadImgUrl", false, "BIG_HEAD_IMG_URL");
            OrgHeadImgUrl = new org.greenrobot.greendao.Property(17, String.class, "orgHeadImgUrl", false, "ORG_HEAD_IMG_URL");
            PcVKUid = new org.greenrobot.greendao.Property(18, String.class, "pcVKUid", false, "PC_VKUID");
            // The column name F_BUSER_ID must appear exactly the same way in the CREATE TABLE
            // text, since greenDAO builds query SQL from this string.
            FBUserID = new org.greenrobot.greendao.Property(19, String.class, "fBUserID", false, "F_BUSER_ID");
            PcGoogleId = new org.greenrobot.greendao.Property(20, String.class, "pcGoogleId", false, "PC_GOOGLE_ID");
            PendingEmail = new org.greenrobot.greendao.Property(21, String.class, "PendingEmail", false, "PENDING_EMAIL");
            PyInitial = new org.greenrobot.greendao.Property(22, String.class, "pyInitial", false, "PY_INITIAL");
            QuanPin = new org.greenrobot.greendao.Property(23, String.class, "quanPin", false, "QUAN_PIN");
            AccountType = new org.greenrobot.greendao.Property(24, Integer.class, "accountType", false, "ACCOUNT_TYPE");
            // LastModifyTime and IIdentityFlag are Long, while the VIP and count columns after
            // them are Integer; readEntity reads each with the matching getLong or getInt.
            LastModifyTime = new org.greenrobot.greendao.Property(25, Long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
            IIdentityFlag = new org.greenrobot.greendao.Property(26, Long.class, "iIdentityFlag", false, "I_IDENTITY_FLAG");
            IsVip = new org.greenrobot.greendao.Property(27, Integer.class, "isVip", false, "IS_VIP");
            VipExpireTime = new org.greenrobot.greendao.Property(28, Integer.class, "vipExpireTime", false, "VIP_EXPIRE_TIME");
            ServiceTime = new org.greenrobot.greendao.Property(29, Integer.class, "serviceTime", false, "SERVICE_TIME");
            VipLeftSecond = new org.greenrobot.greendao.Property(30, Integer.class, "vipLeftSecond", false, "VIP_LEFT_SECOND");
            SubscriptionStatus = new org.greenrobot.greendao.Property(31, Integer.class, "subscriptionStatus", false, "SUBSCRIPTION_STATUS");
            SoundTextCount = new org.greenrobot.greendao.Property(32, Integer.class, "soundTextCount", false, "SOUND_TEXT_COUNT");
            TemplateCount = new org.greenrobot.greendao.Property(33, Integer.class, "templateCount", false, "TEMPLATE_COUNT");
            IsLowVip = new org.greenrobot.greendao.Property(34, Integer.class, "isLowVip", false, "IS_LOW_VIP");
            LowVipExpireTime = new org.greenrobot.greendao.Property(35, Integer.class, "lowVipExpireTime", false, "LOW_VIP_EXPIRE_TIME");
            // Ordinal 36 is the last one, so a row has 37 columns and the highest bind index is
            // 37.
            LowVipLeftSecond = new org.greenrobot.greendao.Property(36, Integer.class, "lowVipLeftSecond", false, "LOW_VIP_LEFT_SECOND");
        }
    }

    /**
     * Creates the table and its index under whatever name TABLENAME holds now; createTableNamed
     * assigns that same name back to TABLENAME.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists)
    {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String name)
    {
        // A non-empty name also becomes the table name used by later statements
        if (!TextUtils.isEmpty(name)) {
            TABLENAME = name;
        }

        // The table is created before the index, because the index statement names the table and
        // would fail if run first.
        String ret = buildCreateTableSql(ifNotExists, name);
        if (!TextUtils.isEmpty(ret)) {
            db.execSQL(ret);
        }

        // buildCreateIndexSql reads TABLENAME rather than taking name, so the assignment above
        // must come first for the index to be built on the new table. When name is empty,
        // TABLENAME keeps its earlier value.
        ret = buildCreateIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(ret)) {
            db.execSQL(ret);
        }
    }

    /**
     * Returns the CREATE TABLE text without running it. For example, ifNotExists true with name
     * ACCOUNT_INFO gives CREATE TABLE IF NOT EXISTS "ACCOUNT_INFO" ("USER_ID" INTEGER PRIMARY KEY
     * ,"_ID" INTEGER, ... "LOW_VIP_LEFT_SECOND" INTEGER);
     */
    public static String buildCreateTableSql(boolean ifNotExists, String name)
    {
        StringBuilder sb = new StringBuilder();
        // With IF NOT EXISTS, SQLite does nothing when the table already exists instead of raising
        // an error.
        sb.append("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "");
        // Double quotes make the name a quoted SQL identifier, as the column names below are.
        sb.append("\"").append(name).append("\" (");
        // INTEGER PRIMARY KEY makes USER_ID the alias of SQLite's rowid. That is why
        // updateKeyAfterInsert can copy the insert's row id into userId, and why a NULL USER_ID on
        // insert gets a new id assigned.
        sb.append("\"USER_ID\" INTEGER PRIMARY KEY ,");
        // From here on the column order must follow the Properties ordinals, because binding and
        // reading go by position, not by name.
        sb.append("\"_ID\" INTEGER,");
        sb.append("\"PC_LINK_ID\" TEXT,");
        sb.append("\"NICK_NAME\" TEXT,");
        sb.append("\"BIND_MOBILE\" TEXT,");
        sb.append("\"BIND_EMAIL\" TEXT,");
        sb.append("\"STATUS\" INTEGER,");
        sb.append("\"SEX\" INTEGER,");
        sb.append("\"BIRTH_YEAR\" INTEGER,");
        sb.append("\"BIRTH_MONTH\" INTEGER,");
        sb.append("\"BIRTH_DAY\" INTEGER,");
        sb.append("\"AGE\" INTEGER,");
        sb.append("\"COUNTRY\" TEXT,");
        sb.append("\"PROVINCE\" TEXT,");
        sb.append("\"CITY\" TEXT,");
        sb.append("\"SMALL_HEAD_IMG_URL\" TEXT,");
        sb.append("\"BIG_HEAD_IMG_URL\" TEXT,");
        sb.append("\"ORG_HEAD_IMG_URL\" TEXT,");
        sb.append("\"PC_VKUID\" TEXT,");
        sb.append("\"F_BUSER_ID\" TEXT,");
        sb.append("\"PC_GOOGLE_ID\" TEXT,");
        sb.append("\"PENDING_EMAIL\" TEXT,");
        sb.append("\"PY_INITIAL\" TEXT,");
        sb.append("\"QUAN_PIN\" TEXT,");
        sb.append("\"ACCOUNT_TYPE\" INTEGER,");
        sb.append("\"LAST_MODIFY_TIME\" INTEGER,");
        sb.append("\"I_IDENTITY_FLAG\" INTEGER,");
        sb.append("\"IS_VIP\" INTEGER,");
        sb.append("\"VIP_EXPIRE_TIME\" INTEGER,");
        sb.append("\"SERVICE_TIME\" INTEGER,");
        sb.append("\"VIP_LEFT_SECOND\" INTEGER,");
        sb.append("\"SUBSCRIPTION_STATUS\" INTEGER,");
        sb.append("\"SOUND_TEXT_COUNT\" INTEGER,");
        sb.append("\"TEMPLATE_COUNT\" INTEGER,");
        sb.append("\"IS_LOW_VIP\" INTEGER,");
        sb.append("\"LOW_VIP_EXPIRE_TIME\" INTEGER,");
        // New columns go before this one, which alone ends without a comma and closes both the
        // column list and the statement.
        sb.append("\"LOW_VIP_LEFT_SECOND\" INTEGER);");

        return sb.toString();
    }

    /**
     * Builds an index on PC_LINK_ID for the table named in TABLENAME, with the table name appended
     * to the index name. SQLite index names are shared across the whole schema, so each named
     * table gets its own index. For example, TABLENAME ACCOUNT_INFO gives CREATE INDEX IF NOT
     * EXISTS [IDX_ACCOUNT_INFO_PC_LINK_ID_ACCOUNT_INFO] ON [ACCOUNT_INFO] ("PC_LINK_ID");
     */
    public static String buildCreateIndexSql(boolean ifNotExists)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX ").append(ifNotExists ? "IF NOT EXISTS " : "");
        // Square brackets are SQLite identifier quotes, used here for both the index name and the
        // table name.
        sb.append("[IDX_ACCOUNT_INFO_PC_LINK_ID_").append(TABLENAME).append("]");
        sb.append(" ON [");
        sb.append(TABLENAME).append("] (\"PC_LINK_ID\");");

        return sb.toString();
    }

    /**
     * The base class registers the entity first, and then the entity receives this DAO's session
     * so it can reach the session afterwards.
     */
    @Override
    public final void attachEntity(AccountInfo object)
    {
        super.attachEntity(object);

        object.__setDaoSession(this.daoSession);
    }

    /**
     * Fills an Android compiled statement from the entity for insert or update. Bind indexes are
     * 1-based, so each one is the Properties ordinal plus one; for example, nickName (ordinal 3)
     * goes to index 4. If either argument is null, the method returns without touching any
     * binding.
     */
    @Override
    public final void bindValues(SQLiteStatement statement, AccountInfo entity)
    {
        if ((statement == null) || (entity == null)) {
            return;
        }

        // Clearing first matters because a statement may be reused. A field that is null now is
        // skipped below, and without the clear it would keep the previous entity's value instead
        // of being sent as NULL.
        statement.clearBindings();

        Long userId = entity.getUserId();
        // A null field is never bound, so after clearBindings it reaches SQLite as NULL. On
        // insert, a null userId lets SQLite assign the next row id.
        if (userId != null) {
            statement.bindLong(1, userId.longValue());
        }

        Long __id = entity.get_id();
        if (__id != null) {
            statement.bindLong(2, __id.longValue());
        }

        // Index 3 is PC_LINK_ID, the column covered by the index from buildCreateIndexSql.
        String pcLinkId = entity.getPcLinkId();
        if (pcLinkId != null) {
            statement.bindString(3, pcLinkId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            statement.bindString(4, nickName);
        }

        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            statement.bindString(5, bindMobile);
        }

        String bindEmail = entity.getBindEmail();
        if (bindEmail != null) {
            statement.bindString(6, bindEmail);
        }

        Long status = entity.getStatus();
        if (status != null) {
            statement.bindLong(7, status.longValue());
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            // Integer fields are widened to long for bindLong; SQLite stores both kinds as
            // INTEGER.
            statement.bindLong(8, sex.intValue());
        }

        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            statement.bindLong(9, birthYear.intValue());
        }

        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            statement.bindLong(10, birthMonth.intValue());
        }

        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            statement.bindLong(11, birthDay.intValue());
        }

        Long age = entity.getAge();
        if (age != null) {
            statement.bindLong(12, age.longValue());
        }

        String country = entity.getCountry();
        if (country != null) {
            statement.bindString(13, country);
        }

        String province = entity.getProvince();
        if (province != null) {
            statement.bindString(14, province);
        }

        String city = entity.getCity();
        if (city != null) {
            statement.bindString(15, city);
        }

        String smallHeadImgUrl = entity.getSmallHeadImgUrl();
        if (smallHeadImgUrl != null) {
            statement.bindString(16, smallHeadImgUrl);
        }

        String bigHeadImgUrl = entity.getBigHeadImgUrl();
        if (bigHeadImgUrl != null) {
            statement.bindString(17, bigHeadImgUrl);
        }

        String orgHeadImgUrl = entity.getOrgHeadImgUrl();
        if (orgHeadImgUrl != null) {
            statement.bindString(18, orgHeadImgUrl);
        }

        String pcVKUid = entity.getPcVKUid();
        if (pcVKUid != null) {
            statement.bindString(19, pcVKUid);
        }

        String FBUserID = entity.getFBUserID();
        if (FBUserID != null) {
            statement.bindString(20, FBUserID);
        }

        String pcGoogleId = entity.getPcGoogleId();
        if (pcGoogleId != null) {
            statement.bindString(21, pcGoogleId);
        }

        String pendingEmail = entity.getPendingEmail();
        if (pendingEmail != null) {
            statement.bindString(22, pendingEmail);
        }

        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            statement.bindString(23, pyInitial);
        }

        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            statement.bindString(24, quanPin);
        }

        Integer accountType = entity.getAccountType();
        if (accountType != null) {
            statement.bindLong(25, accountType.intValue());
        }

        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            statement.bindLong(26, lastModifyTime.longValue());
        }

        Long iIdentityFlag = entity.getIIdentityFlag();
        if (iIdentityFlag != null) {
            statement.bindLong(27, iIdentityFlag.longValue());
        }

        Integer isVip = entity.getIsVip();
        if (isVip != null) {
            statement.bindLong(28, isVip.intValue());
        }

        Integer vipExpireTime = entity.getVipExpireTime();
        if (vipExpireTime != null) {
            statement.bindLong(29, vipExpireTime.intValue());
        }

        Integer serviceTime = entity.getServiceTime();
        if (serviceTime != null) {
            statement.bindLong(30, serviceTime.intValue());
        }

        Integer vipLeftSecond = entity.getVipLeftSecond();
        if (vipLeftSecond != null) {
            statement.bindLong(31, vipLeftSecond.intValue());
        }

        Integer subscriptionStatus = entity.getSubscriptionStatus();
        if (subscriptionStatus != null) {
            statement.bindLong(32, subscriptionStatus.intValue());
        }

        Integer soundTextCount = entity.getSoundTextCount();
        if (soundTextCount != null) {
            statement.bindLong(33, soundTextCount.intValue());
        }

        Integer templateCount = entity.getTemplateCount();
        if (templateCount != null) {
            statement.bindLong(34, templateCount.intValue());
        }

        Integer isLowVip = entity.getIsLowVip();
        if (isLowVip != null) {
            statement.bindLong(35, isLowVip.intValue());
        }

        Integer lowVipExpireTime = entity.getLowVipExpireTime();
        if (lowVipExpireTime != null) {
            statement.bindLong(36, lowVipExpireTime.intValue());
        }

        Integer lowVipLeftSecond = entity.getLowVipLeftSecond();
        if (lowVipLeftSecond != null) {
            // Index 37 is the last placeholder, matching LOW_VIP_LEFT_SECOND as the 37th column.
            statement.bindLong(37, lowVipLeftSecond.intValue());
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper. The
     * two overloads must be changed together so both paths write identical columns.
     */
    @Override
    public final void bindValues(DatabaseStatement statement, AccountInfo entity)
    {
        if ((statement == null) || (entity == null)) {
            return;
        }

        // Cleared for the same reason as in the other overload: skipped null fields must become
        // NULL, not keep the previous entity's values.
        statement.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            statement.bindLong(1, userId.longValue());
        }

        Long __id = entity.get_id();
        if (__id != null) {
            statement.bindLong(2, __id.longValue());
        }

        String pcLinkId = entity.getPcLinkId();
        if (pcLinkId != null) {
            statement.bindString(3, pcLinkId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            statement.bindString(4, nickName);
        }

        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            statement.bindString(5, bindMobile);
        }

        String bindEmail = entity.getBindEmail();
        if (bindEmail != null) {
            statement.bindString(6, bindEmail);
        }

        Long status = entity.getStatus();
        if (status != null) {
            statement.bindLong(7, status.longValue());
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            statement.bindLong(8, sex.intValue());
        }

        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            statement.bindLong(9, birthYear.intValue());
        }

        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            statement.bindLong(10, birthMonth.intValue());
        }

        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            statement.bindLong(11, birthDay.intValue());
        }

        Long age = entity.getAge();
        if (age != null) {
            statement.bindLong(12, age.longValue());
        }

        String country = entity.getCountry();
        if (country != null) {
            statement.bindString(13, country);
        }

        String province = entity.getProvince();
        if (province != null) {
            statement.bindString(14, province);
        }

        String city = entity.getCity();
        if (city != null) {
            statement.bindString(15, city);
        }

        String smallHeadImgUrl = entity.getSmallHeadImgUrl();
        if (smallHeadImgUrl != null) {
            statement.bindString(16, smallHeadImgUrl);
        }

        String bigHeadImgUrl = entity.getBigHeadImgUrl();
        if (bigHeadImgUrl != null) {
            statement.bindString(17, bigHeadImgUrl);
        }

        String orgHeadImgUrl = entity.getOrgHeadImgUrl();
        if (orgHeadImgUrl != null) {
            statement.bindString(18, orgHeadImgUrl);
        }

        String pcVKUid = entity.getPcVKUid();
        if (pcVKUid != null) {
            statement.bindString(19, pcVKUid);
        }

        String FBUserID = entity.getFBUserID();
        if (FBUserID != null) {
            statement.bindString(20, FBUserID);
        }

        String googleId = entity.getPcGoogleId();
        if (googleId != null) {
            statement.bindString(21, googleId);
        }

        String pendingEmail = entity.getPendingEmail();
        if (pendingEmail != null) {
            statement.bindString(22, pendingEmail);
        }

        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            statement.bindString(23, pyInitial);
        }

        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            statement.bindString(24, quanPin);
        }

        Integer accountType = entity.getAccountType();
        if (accountType != null) {
            statement.bindLong(25, accountType.intValue());
        }

        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            statement.bindLong(26, lastModifyTime.longValue());
        }

        Long iIdentityFlag = entity.getIIdentityFlag();
        if (iIdentityFlag != null) {
            statement.bindLong(27, iIdentityFlag.longValue());
        }

        // Only the local names differ from the other overload; indexes 28 to 37 map to the same
        // columns.
        Integer is_vip = entity.getIsVip();
        if (is_vip != null) {
            statement.bindLong(28, is_vip.intValue());
        }

        Integer vip_expire_time = entity.getVipExpireTime();
        if (vip_expire_time != null) {
            statement.bindLong(29, vip_expire_time.intValue());
        }

        Integer service_time = entity.getServiceTime();
        if (service_time != null) {
            statement.bindLong(30, service_time.intValue());
        }

        Integer vip_left_second = entity.getVipLeftSecond();
        if (vip_left_second != null) {
            statement.bindLong(31, vip_left_second.intValue());
        }

        Integer subscription_status = entity.getSubscriptionStatus();
        if (subscription_status != null) {
            statement.bindLong(32, subscription_status.intValue());
        }

        Integer sound_text_count = entity.getSoundTextCount();
        if (sound_text_count != null) {
            statement.bindLong(33, sound_text_count.intValue());
        }

        Integer template_count = entity.getTemplateCount();
        if (template_count != null) {
            statement.bindLong(34, template_count.intValue());
        }

        Integer is_low_vip =entity.getIsLowVip();
        if (is_low_vip != null) {
            statement.bindLong(35, is_low_vip.intValue());
        }

        Integer low_vip_expire_time = entity.getLowVipExpireTime();
        if (low_vip_expire_time != null) {
            statement.bindLong(36, low_vip_expire_time.intValue());
        }

        Integer low_vip_left_second = entity.getLowVipLeftSecond();
        if (low_vip_left_second != null) {
            // Like the other overload, this one ends at index 37 with LOW_VIP_LEFT_SECOND.
            statement.bindLong(37, low_vip_left_second.intValue());
        }
    }

    /**
     * The key is userId, the USER_ID column. A null entity, or one whose userId is unset, gives
     * null.
     */
    @Override
    public Long getKey(AccountInfo entity)
    {
        if (entity != null) {
            return entity.getUserId();
        }

        return null;
    }

    /**
     * Unwraps greenDAO's Database to the Android SQLiteDatabase so raw SQL and ContentValues
     * updates can run, as the callables in this package do. The cast throws ClassCastException if
     * the wrapped object is of another type.
     */
    public SQLiteDatabase getWritableDb() {
        return (SQLiteDatabase) this.getDatabase().getRawDatabase();
    }

    /**
     * Builds a new entity from one cursor row whose columns start at offset, reading offset + 0 to
     * offset + 36 in ordinal order. A NULL column becomes a null field rather than the 0 that
     * getInt or getLong would return.
     */
    @Override
    public AccountInfo readEntity(Cursor cursor, int offset)
    {
        // The constructor arguments are positional, so they must follow the ordinal order; for
        // example, with offset 0 the PC_LINK_ID value at position 2 is the third argument.
        AccountInfo ret = new AccountInfo(
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : Long.valueOf(cursor.getLong(offset + 6)),
                cursor.isNull(offset + 7) ? null : Integer.valueOf(cursor.getInt(offset + 7)),
                cursor.isNull(offset + 8) ? null : Integer.valueOf(cursor.getInt(offset + 8)),
                cursor.isNull(offset + 9) ? null : Integer.valueOf(cursor.getInt(offset + 9)),
                cursor.isNull(offset + 10) ? null : Integer.valueOf(cursor.getInt(offset + 10)),
                cursor.isNull(offset + 11) ? null : Long.valueOf(cursor.getLong(offset + 11)),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
                cursor.isNull(offset + 24) ? null : Integer.valueOf(cursor.getInt(offset + 24)),
                cursor.isNull(offset + 25) ? null : Long.valueOf(cursor.getLong(offset + 25)),
                cursor.isNull(offset + 26) ? null : Long.valueOf(cursor.getLong(offset + 26)),
                cursor.isNull(offset + 27) ? null : Integer.valueOf(cursor.getInt(offset + 27)),
                cursor.isNull(offset + 28) ? null : Integer.valueOf(cursor.getInt(offset + 28)),
                cursor.isNull(offset + 29) ? null : Integer.valueOf(cursor.getInt(offset + 29)),
                cursor.isNull(offset + 30) ? null : Integer.valueOf(cursor.getInt(offset + 30)),
                cursor.isNull(offset + 31) ? null : Integer.valueOf(cursor.getInt(offset + 31)),
                cursor.isNull(offset + 32) ? null : Integer.valueOf(cursor.getInt(offset + 32)),
                cursor.isNull(offset + 33) ? null : Integer.valueOf(cursor.getInt(offset + 33)),
                cursor.isNull(offset + 34) ? null : Integer.valueOf(cursor.getInt(offset + 34)),
                cursor.isNull(offset + 35) ? null : Integer.valueOf(cursor.getInt(offset + 35)),
                cursor.isNull(offset + 36) ? null : Integer.valueOf(cursor.getInt(offset + 36))
        );

        return ret;
    }

    /**
     * Reads only the USER_ID column at offset + 0, the same position readEntity uses for userId.
     */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Overwrites every field of an existing entity from the row, using the same offsets as the
     * constructor path. NULL columns set their fields to null, so no earlier value survives.
     */
    @Override
    public void readEntity(Cursor cursor, AccountInfo entity, int offset)
    {
        // offset + 0 goes to userId, consistent with readKey and getKey.
        entity.setUserId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.set_id(cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)));
        entity.setPcLinkId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBindMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBindEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : Long.valueOf(cursor.getLong(offset + 6)));
        entity.setSex(cursor.isNull(offset + 7) ? null : Integer.valueOf(cursor.getInt(offset + 7)));
        entity.setBirthYear(cursor.isNull(offset + 8) ? null : Integer.valueOf(cursor.getInt(offset + 8)));
        entity.setBirthMonth(cursor.isNull(offset + 9) ? null : Integer.valueOf(cursor.getInt(offset + 9)));
        entity.setBirthDay(cursor.isNull(offset + 10) ? null : Integer.valueOf(cursor.getInt(offset + 10)));
        entity.setAge(cursor.isNull(offset + 11) ? null : Long.valueOf(cursor.getLong(offset + 11)));
        entity.setCountry(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProvince(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSmallHeadImgUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBigHeadImgUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOrgHeadImgUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPcVKUid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFBUserID(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPcGoogleId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPendingEmail(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPyInitial(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setQuanPin(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAccountType(cursor.isNull(offset + 24) ? null : Integer.valueOf(cursor.getInt(offset + 24)));
        entity.setLastModifyTime(cursor.isNull(offset + 25) ? null : Long.valueOf(cursor.getLong(offset + 25)));
        entity.setIIdentityFlag(cursor.isNull(offset + 26) ? null : Long.valueOf(cursor.getLong(offset + 26)));
        entity.setIsVip(cursor.isNull(offset + 27) ? null : Integer.valueOf(cursor.getInt(offset + 27)));
        entity.setVipExpireTime(cursor.isNull(offset + 28) ? null : Integer.valueOf(cursor.getInt(offset + 28)));
        entity.setServiceTime(cursor.isNull(offset + 29) ? null : Integer.valueOf(cursor.getInt(offset + 29)));
        entity.setVipLeftSecond(cursor.isNull(offset + 30) ? null : Integer.valueOf(cursor.getInt(offset + 30)));
        entity.setSubscriptionStatus(cursor.isNull(offset + 31) ? null : Integer.valueOf(cursor.getInt(offset + 31)));
        entity.setSoundTextCount(cursor.isNull(offset + 32) ? null : Integer.valueOf(cursor.getInt(offset + 32)));
        entity.setTemplateCount(cursor.isNull(offset + 33) ? null : Integer.valueOf(cursor.getInt(offset + 33)));
        entity.setIsLowVip(cursor.isNull(offset + 34) ? null : Integer.valueOf(cursor.getInt(offset + 34)));
        entity.setLowVipExpireTime(cursor.isNull(offset + 35) ? null : Integer.valueOf(cursor.getInt(offset + 35)));
        entity.setLowVipLeftSecond(cursor.isNull(offset + 36) ? null : Integer.valueOf(cursor.getInt(offset + 36)));
    }

    /**
     * Copies the insert's row id into userId and returns it as the key, which works because
     * USER_ID is the rowid alias. For example, an insert with userId null that receives row id 42
     * leaves userId 42; an insert with userId 7 has row id 7.
     */
    @Override
    public final Long updateKeyAfterInsert(AccountInfo entity, long rowId)
    {
        entity.setUserId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    /**
     * Always true, marking AccountInfo entities as updateable for the base class.
     */
    @Override
    public final boolean isEntityUpdateable()
    {
        return true;
    }

    /**
     * True exactly when getKey gives a non-null userId; a null entity gives false because getKey
     * returns null.
     */
    @Override
    public boolean hasKey(AccountInfo entity) {
        return getKey(entity) != null;
    }

}
