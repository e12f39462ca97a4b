package com.cylerix.core.dao.helper;

import com.cylerix.core.dao.BackGroundDBInfoDao;
import com.cylerix.core.dao.EffectDBInfoDao;
import com.cylerix.core.dao.ExportWorksInfoDao;
import com.cylerix.core.dao.FileGroupInfoDao;
import com.cylerix.core.dao.FilterDBInfoDao;
import com.cylerix.core.dao.MaterialDBInfoDao;
import com.cylerix.core.dao.MyMaterialInfoDao;
import com.cylerix.core.dao.RecordDBInfoDao;
import com.cylerix.core.dao.ShoppingAddInfoDao;
import com.cylerix.core.dao.StickerDBInfoDao;
import com.cylerix.core.dao.TemplateCacheDao;
import com.cylerix.core.dao.TemplateInfoDao;
import com.cylerix.core.dao.TextFontDBInfoDao;
import com.cylerix.core.dao.TextFontNewDBInfoDao;
import com.cylerix.core.dao.TransitionDBInfoDao;

/**
 * Schema change statements for the video database, kept as data only; nothing in this class runs
 * them.
 */
public class UpdateDbVideo {
    /**
     * Each inner array is one step and may hold several statements. Order matters: a table has to
     * exist before a later step adds columns to it, as with the background table being created
     * before its PayStatus column is added. Columns added with a default give rows that already
     * exist that value, for example CreateType 0, FontShow 1 and OrderIndex 0. Columns added
     * without a default leave existing rows NULL. Table and column names come from the DAO
     * constants, so renaming a DAO property changes the SQL built here.
     */
    public static final String[][] SQL = new String[][]{
            {FilterDBInfoDao.createTableSql(true, FilterDBInfoDao.TABLENAME)},
            {TransitionDBInfoDao.createTableSql(true, TransitionDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.CoverPath.e + " TEXT;"},
            {ShoppingAddInfoDao.createTableSql(true, ShoppingAddInfoDao.TABLENAME)},
            {"ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontId.e + " INTEGER;"},
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.CopyCount2.e + " INTEGER;"},
            {BackGroundDBInfoDao.createTableSql(true, BackGroundDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + BackGroundDBInfoDao.TABLENAME + " ADD " + BackGroundDBInfoDao.Properties.PayStatus.e + " INTEGER;",
                    "ALTER TABLE " + EffectDBInfoDao.TABLENAME + " ADD " + EffectDBInfoDao.Properties.PayStatus.e + " INTEGER;",
                    "ALTER TABLE " + FilterDBInfoDao.TABLENAME + " ADD " + FilterDBInfoDao.Properties.PayStatus.e + " INTEGER;",
                    "ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.PayStatus.e + " INTEGER;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.PayStatus.e + " INTEGER;",
                    "ALTER TABLE " + TransitionDBInfoDao.TABLENAME + " ADD " + TransitionDBInfoDao.Properties.PayStatus.e + " INTEGER;",
            },
            {"ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.SubSortId.e + " TEXT;",
                    "ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.IsDel.e + " INTEGER;"
            },
            {TemplateInfoDao.createTableSql(true, TemplateInfoDao.TABLENAME)},
            {"ALTER TABLE " + EffectDBInfoDao.TABLENAME + " ADD " + EffectDBInfoDao.Properties.StaticIcon.e + " TEXT;",
                    "ALTER TABLE " + TransitionDBInfoDao.TABLENAME + " ADD " + TransitionDBInfoDao.Properties.StaticIcon.e + " TEXT;"
            },
            {"ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.StaticIcon.e + " TEXT;"},
            {"ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.SubSortId.e + " TEXT;",
                    "ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.IsDel.e + " INTEGER;"
            },
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.CreateType.e + " INTEGER default 0;"},
            {"ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontLan.e + " TEXT;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontSource.e + " INTEGER default 0;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontShow.e + " INTEGER default 1;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.OrderIndex.e + " INTEGER default 0;"
            },
            {TemplateCacheDao.createTableSql(true, TemplateCacheDao.TABLENAME)},
            {TextFontNewDBInfoDao.createTableSql(true, TextFontNewDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + TemplateCacheDao.TABLENAME + " ADD " + TemplateCacheDao.Properties.AuthorJson.e + " TEXT;"},
            {MaterialDBInfoDao.createTableSql(true, MaterialDBInfoDao.TABLENAME)},
            {MyMaterialInfoDao.createTableSql(true, MyMaterialInfoDao.TABLENAME)},
            {FileGroupInfoDao.createTableSql(true, FileGroupInfoDao.TABLENAME)},
            {RecordDBInfoDao.createTableSql(true, RecordDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.IsRead.e + " INTEGER default 0;",
                    "ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.LocalPath.e + " TEXT;",
                    "ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.Number.e + " TEXT;"
            },
            {"ALTER TABLE " + TemplateCacheDao.TABLENAME + " ADD " + TemplateCacheDao.Properties.AiFlag.e + " INTEGER default 0;",
                    "ALTER TABLE " + TemplateCacheDao.TABLENAME + " ADD " + TemplateCacheDao.Properties.AiNumber.e + " TEXT;"
            },
    };

}
