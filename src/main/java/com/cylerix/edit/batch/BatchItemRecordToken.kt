/*
 * Gson type token for ExportSettingDialog.ExportSetting, passed where Gson needs the target type.
 */
package com.cylerix.edit.batch

import com.google.gson.reflect.TypeToken
import app.export.resolution.ExportSettingDialog

class BatchItemRecordToken : TypeToken<ExportSettingDialog.ExportSetting>()
