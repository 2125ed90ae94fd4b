/*
 * Holds a nested Data record together with lm and t.
 */
package com.evrotia.app.gzrffc.bean;

import org.apache.commons.lang3.StringUtils;

// 字段名与服务器返回的JSON键一致
public class Version {
	public Data d;
	public String lm;
	public long t;

	public class Data {
		public String v;
		public String c;
		public String u;
		public String t;
		public int f;

		/**
		 * Returns true if any of v, c, u or t is null, empty or only whitespace; f is not checked.
		 */
		public boolean isBlank() {
			return StringUtils.isBlank(v)
					|| StringUtils.isBlank(c) || StringUtils.isBlank(u)
					|| StringUtils.isBlank(t);
		}
	}
}
