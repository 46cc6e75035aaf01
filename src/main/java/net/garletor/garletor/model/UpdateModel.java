/*
 * Version check reply: version string, force flag, change content and a show flag.
 */
package net.garletor.garletor.model;

public class UpdateModel {
    public UpdateModelInfo info;

    public class UpdateModelInfo {
        public String version;
        public boolean isForce;
        public String content;
        public boolean isShow;
    }
}
