/*
 * Gson type token for ResolutionPicker.BatchDataNested, kept as a reflective Type.
 */
package com.pelvovik.batch

import com.google.gson.reflect.TypeToken

import app.edit.ui.dialog.export.resolution.ResolutionPicker

class BatchDataNestedTypeToken : TypeToken<ResolutionPicker.BatchDataNested>()
