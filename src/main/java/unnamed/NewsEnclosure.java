package unnamed;

/**
 * A file attached to a news item (RSS or Atom enclosure), stored in EVENT_NEWS_ENCLOSURES.
 */
public class NewsEnclosure {
    public final String fileUrl;
    public final String fileType;
    public final int fileSize;

    public NewsEnclosure(String fileUrl, String fileType, int fileSize) {
        this.fileUrl = fileUrl;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public int getFileSize() {
        return fileSize;
    }
}
