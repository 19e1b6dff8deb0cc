package unnamed;

/**
 * The extra state of a ResultCallback result; the record queries pass none (null).
 */
public class CallbackResult {
}
