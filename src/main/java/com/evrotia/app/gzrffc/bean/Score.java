/*
 * Plain holder of three string and eight int values, with no methods.
 */
package com.evrotia.app.gzrffc.bean;

// 字段名与服务器返回的JSON键一致
public class Score {
    public int t;
    public String n;
    public String c;
    public int g;
    public int gd;
    public int w;
    public int l;
    public int gl;
    public int o;
    public String p;
    public int r;
}
