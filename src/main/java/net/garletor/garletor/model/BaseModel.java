/*
 * Generic envelope for ApiService replies, with an int ec, a String em and typed data.
 */
package net.garletor.garletor.model;

public class BaseModel<T> {
    public int ec;
    public String em;
    public T data;
}
