/*
 * Casts an untyped object to LogDayBean and passes it to the DAO's insert.
 */
package co.melrenex.pinkbird.room;

import co.melrenex.pinkbird.local.model.LogDayBean;

public final class LogDayInserter {
    public static void insertLogDay(LogDayDao logDayDao, Object bean) {
        logDayDao.insert((LogDayBean) bean);
    }
}
