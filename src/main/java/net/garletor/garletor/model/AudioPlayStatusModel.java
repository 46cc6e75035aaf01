/*
 * Snapshot of a player's state, built by one constructor that derives the status text from a
 * numeric code and parses the duration from a string.
 */
package net.garletor.garletor.model;

public class AudioPlayStatusModel {

    /**
     * status : stop / pause / playing
     */

    public String status;
    public int status_type;
    public String id;
    public float time_at;
    public long duration;
    public String url;
    public String type;

    public AudioPlayStatusModel(int status_type, String id, float time_at, String duration, String url, String type) {
        this.status_type = status_type;
        // Codes 2, 3 and -1 map to playing, pause and stop; any other code leaves status null.
        if (status_type == 2) this.status = "playing";
        else if (status_type == 3) this.status = "pause";
        else if (status_type == -1) this.status = "stop";
        this.id = id;
        this.time_at = time_at;
        try {
            // A null or non-numeric duration string is swallowed here, leaving duration at 0.
            this.duration = Long.parseLong(duration);
        } catch (Exception e) {

        }
        this.url = url;
        this.type = type;
    }
}
