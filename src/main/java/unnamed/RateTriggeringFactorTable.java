/*
 * Holds the SQL for a factor-type table whose trigger counter starts at 1 and last trigger time at
 * 0.
 */
package unnamed;

/**
 * 应用评级触发因素表
 * 
 */

public class RateTriggeringFactorTable {
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ "rate_triggeringfactor_table" + " (_id INTEGER PRIMARY KEY, "
			+ "_factor_type INTEGER, "
			+ "_trigger_counter INTEGER default 1, "
			+ "_last_trigger_time INTEGER default 0)";
}
