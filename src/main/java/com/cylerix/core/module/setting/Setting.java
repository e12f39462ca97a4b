/*
 * Empty interface with no members; SettingModule implements it, so it only marks a type.
 */
package com.cylerix.core.module.setting;

public interface Setting {

}
