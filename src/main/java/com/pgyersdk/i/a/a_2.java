/*
 * Stores four strings and a flag behind overloaded accessors named a to e; getters and setters
 * pair by method name, not by field name.
 */
package com.pgyersdk.i.a;

public class a_2 {

    private String a;
    private String b;
    private String c;
    private String d;
    private boolean e;

    public String a() {
        return a;
    }

    public void a(String a) {
        this.a = a;
    }

    public void a(boolean e) {
        this.e = e;
    }

    /**
     * Reads field c, which b(String) writes.
     */
    public String b() {
        return c;
    }

    public void b(String c) {
        this.c = c;
    }

    public String c() {
        return d;
    }

    public void c(String d) {
        this.d = d;
    }

    public String d() {
        return b;
    }

    public void d(String b) {
        this.b = b;
    }

    public boolean e() {
        return this.e;
    }
}
