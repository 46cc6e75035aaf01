package net.garletor.garletor.constant.util;

/**
 * File name parts of a path or URL. The name is the part after the last '/' or '\'; the
 * extension is what follows its last dot, without the dot.
 */
public class FileNameUtil {

    /**
     * "dir/123.mp3" gives "123"; a name without a dot is returned whole. Null gives "".
     */
    public static String getBaseName(String path) {
        if (path == null) {
            return "";
        }
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * "http://host/a/b.mp3?x=1#t" gives "mp3": a query and fragment are dropped first. No dot, or
     * null, gives "".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query != -1) {
            end = query;
        }
        int fragment = path.indexOf('#');
        // A '#' before the '?' ends the name there; one after it already lies inside the dropped
        // query.
        if (fragment != -1 && fragment < end) {
            end = fragment;
        }
        String name = getName(path.substring(0, end));
        int dot = name.lastIndexOf('.');
        // A trailing dot gives "".
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    private static String getName(String path) {
        // Either separator counts, so URL and Windows paths both work; with neither, separator is
        // -1 and the whole string is the name.
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(separator + 1);
    }
}
