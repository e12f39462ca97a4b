/*
 * Unannotated copy of a home background item, with an added localPath field.
 */
package com.cylerix.core.api.entities;

public class HomeBgRLocalEntities {

    public int id;//id
    public String url;//图片地址
    public long beginTime;//开始时间
    public long endTime;//结束时间
    public String localPath;


}
