/*
 * Defines an ordered table of schema-change steps for a local database. Each inner array is one
 * step holding one or more SQL strings. A string is either a CREATE TABLE statement produced by a
 * DAO's build method with true as its first argument, or an ALTER TABLE ... ADD statement built
 * from a DAO's TABLENAME constant and a Properties column name. Later steps can depend on earlier
 * ones: the PayStatus step alters the filter and transition tables that the first two steps
 * create.
 */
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
 * Holds nothing but the static SQL table, with no methods or instance state.
 */
public class UpdateDbVideo {
    /**
     * The outer index gives the order of steps, and the inner index gives the order of statements
     * within a step. Appending a step at the end keeps every existing index; inserting or removing
     * one shifts every step after it. A step may touch several tables, as the six-statement
     * PayStatus step does. An added column without a default reads as NULL in existing rows.
     * FontShow has default 1, so existing font rows read 1. Each string is built once, when the
     * class loads, from the DAO constants.
     */
    public static final String[][] SQL = new String[][]{
            {FilterDBInfoDao.buildCreateTableSql(true, FilterDBInfoDao.TABLENAME)},
            {TransitionDBInfoDao.buildCreateTableSql(true, TransitionDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.CoverPath.columnName + " TEXT;"},
            {ShoppingAddInfoDao.buildCreateTableSql(true, ShoppingAddInfoDao.TABLENAME)},
            {"ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontId.columnName + " INTEGER;"},
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.CopyCount2.columnName + " INTEGER;"},
            {BackGroundDBInfoDao.getCreateTableSql(true, BackGroundDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + BackGroundDBInfoDao.TABLENAME + " ADD " + BackGroundDBInfoDao.Properties.PayStatus.columnName + " INTEGER;",
                    "ALTER TABLE " + EffectDBInfoDao.TABLENAME + " ADD " + EffectDBInfoDao.Properties.PayStatus.columnName + " INTEGER;",
                    "ALTER TABLE " + FilterDBInfoDao.TABLENAME + " ADD " + FilterDBInfoDao.Properties.PayStatus.columnName + " INTEGER;",
                    "ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.PayStatus.columnName + " INTEGER;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.PayStatus.columnName + " INTEGER;",
                    "ALTER TABLE " + TransitionDBInfoDao.TABLENAME + " ADD " + TransitionDBInfoDao.Properties.PayStatus.columnName + " INTEGER;",
            },
            {"ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.SubSortId.columnName + " TEXT;",
                    "ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.IsDel.columnName + " INTEGER;"
            },
            {TemplateInfoDao.buildCreateTableSql(true, TemplateInfoDao.TABLENAME)},
            {"ALTER TABLE " + EffectDBInfoDao.TABLENAME + " ADD " + EffectDBInfoDao.Properties.StaticIcon.columnName + " TEXT;",
                    "ALTER TABLE " + TransitionDBInfoDao.TABLENAME + " ADD " + TransitionDBInfoDao.Properties.StaticIcon.columnName + " TEXT;"
            },
            {"ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.StaticIcon.columnName + " TEXT;"},
            {"ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.SubSortId.columnName + " TEXT;",
                    "ALTER TABLE " + StickerDBInfoDao.TABLENAME + " ADD " + StickerDBInfoDao.Properties.IsDel.columnName + " INTEGER;"
            },
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.CreateType.columnName + " INTEGER default 0;"},
            {"ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontLan.columnName + " TEXT;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontSource.columnName + " INTEGER default 0;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.FontShow.columnName + " INTEGER default 1;",
                    "ALTER TABLE " + TextFontDBInfoDao.TABLENAME + " ADD " + TextFontDBInfoDao.Properties.OrderIndex.columnName + " INTEGER default 0;"
            },
            {TemplateCacheDao.buildCreateTableSql(true, TemplateCacheDao.TABLENAME)},
            {TextFontNewDBInfoDao.createTableSql(true, TextFontNewDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + TemplateCacheDao.TABLENAME + " ADD " + TemplateCacheDao.Properties.AuthorJson.columnName + " TEXT;"},
            {MaterialDBInfoDao.buildCreateTableSql(true, MaterialDBInfoDao.TABLENAME)},
            {MyMaterialInfoDao.buildCreateSql(true, MyMaterialInfoDao.TABLENAME)},
            {FileGroupInfoDao.buildCreateTableSql(true, FileGroupInfoDao.TABLENAME)},
            {RecordDBInfoDao.buildCreateSql(true, RecordDBInfoDao.TABLENAME)},
            {"ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.IsRead.columnName + " INTEGER default 0;",
                    "ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.LocalPath.columnName + " TEXT;",
                    "ALTER TABLE " + ExportWorksInfoDao.TABLENAME + " ADD " + ExportWorksInfoDao.Properties.Number.columnName + " TEXT;"
            },
            {"ALTER TABLE " + TemplateCacheDao.TABLENAME + " ADD " + TemplateCacheDao.Properties.AiFlag.columnName + " INTEGER default 0;",
                    "ALTER TABLE " + TemplateCacheDao.TABLENAME + " ADD " + TemplateCacheDao.Properties.AiNumber.columnName + " TEXT;"
            },
    };

}
