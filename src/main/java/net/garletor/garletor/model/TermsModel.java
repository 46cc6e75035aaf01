/*
 * Serializable terms-acceptance flag, false until it is set to true.
 */
package net.garletor.garletor.model;

import java.io.Serializable;

public class TermsModel implements Serializable {
    /**
     * isAgree : false
     */

    public boolean isAgree = false;
}
