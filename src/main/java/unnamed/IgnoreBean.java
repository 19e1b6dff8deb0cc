/*
 * Base for ignore-list entries. Each subclass fixes its type code through the no-argument
 * constructor and supplies a title.
 */
package unnamed;

public abstract class IgnoreBean {
    /**
     * 1.已忽略的应用程序缓存(APP)
     * 2.已忽略的缓存路径
     * 4.已忽略的广告
     */


    private int type;

    public IgnoreBean(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public abstract String  getTitle();
}
