/*
 * Carries the mid, the mes text and a list of User records that arrive together.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

/**
 * 注册成功返回的数据
 */
public class RegisterBean {
    
    public long mid;
    public String mes;
    public ArrayList<User> user;
}
