/*
 * Holds an ad id and a file path with getters and setters; toString prints both.
 */
package unnamed;

/**
 * 清理AD广告路径的Bean
 * 
 */
public class CleanAdPathBean {

	@Override
	public String toString() {
		return "CleanAdPathBean [mAdId=" + adId + ", mPath=" + path + "]";
	}

	String adId;

	String path;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
