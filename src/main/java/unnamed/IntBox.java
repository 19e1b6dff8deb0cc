/*
 * Mutable int holder whose public value callers update in place.
 */
package unnamed;

/**
 * 包装一个可变整型值的容器
 */
public class IntBox {
    public int value;
    public IntBox(int value) {
        this.value = value;
    }
}
