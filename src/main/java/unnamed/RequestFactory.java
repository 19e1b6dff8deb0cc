/*
 * Maps a request type string to a new handler object, one fresh instance per call; an unrecognized
 * type yields null, so callers must check the result before using it.
 */
package unnamed;

/**
 * 静态工厂获取具体请求对象
 */
public class RequestFactory {
    public static BaseHandler createRequest(String type) {
        BaseHandler baseHandler;

        // Matching is exact and case-sensitive; switching on a String calls hashCode on it, so a
        // null type throws NullPointerException instead of reaching default.
        switch (type) {
            case "download_apk":
                baseHandler = new ApkHandler();
                break;

            case "image":
                baseHandler = new ThumbnailHandler();
                break;

            case "image2":
                baseHandler = new ImageHandler();
                break;

            case "verify":
                baseHandler = new StatusHandler();
                break;

            case "list":
                baseHandler = new DeviceInfoHandler();
                break;

            case "upload":
                baseHandler = new UploadHandler();
                break;

            case "media":
                baseHandler = new RangeFileHandler();
                break;

            case "download":
                baseHandler = new FileDownloadHandler();
                break;

            case "login":
                baseHandler = new UploadNotifyHandler();
                break;

            case "friend_info":
                baseHandler = new DeviceNameHandler();
                break;

            // Null, not an exception, marks an unsupported type.
            default:
                baseHandler = null;
                break;
        }

        return baseHandler;
    }
}
