/*
 * Casts an untyped object to PbMedal and inserts it through the DAO.
 */
package co.melrenex.pinkbird.room;

import co.melrenex.pinkbird.local.model.PbMedal;

public final class PbMedalInserter {

	public static void insertMedal(PbMedalDao medalDao, Object bean) {
		medalDao.insert((PbMedal) bean);
	}
}
