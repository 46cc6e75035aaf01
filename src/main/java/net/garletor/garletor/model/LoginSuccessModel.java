/*
 * Has no fields; an instance stands for its type alone.
 */
package net.garletor.garletor.model;

public class LoginSuccessModel {
}
