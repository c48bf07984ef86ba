package unnamed;

import java.io.Serializable;

/**
 * One playable track. An id of -111 means the track has no database id. Compared by identity.
 */
public class Track implements Serializable {
    private final int id;
    private final String title;
    private final String url;
    /**
     * The only mutable field. It stays null until set, as for a track that was never downloaded.
     */
    private String filePath;

    public Track(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
