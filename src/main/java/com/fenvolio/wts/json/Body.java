/*
 * Public-field holder with one content string per form (c, ta, bc), two flags that default to 1,
 * and up to three button objects. Each button carries a type and d and p strings.
 */
package com.fenvolio.wts.json;

public class Body {

    public String c; // c 为html片段

    public String ta; // ta 为原生文字版

    public String bc; // bc 为原生版，一维码内容

    public int hs = 1; // hs 默认传1 - 分享按钮的入口

    public int ir = 1; // ir 默认传1 - 刷新h5页面

    public B b; // 第一个按钮

    /**
     * B is the only button type with an extra n field. B2 and B3 carry just type, d and p.
     */
    public static class B {
        public int type;
        public String n;
        public String d;
        public String p;
    }

    public B2 b2; // 第二个按钮
    public static class B2 {
        public int type;
        public String d;
        public String p;
    }
    public B3 b3; // 第三个按钮
    public static class B3{
        public int type;
        public String d;
        public String p;
    }

    public static class Share {
        public String t;
        public String d;
        public String p;
        public String u;
    }
}
