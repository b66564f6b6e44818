package co.melrenex.pinkbird.room;

import medal.PbMedal;

public final class PbMedalInserter {

	/**
	 * The cast throws ClassCastException when bean is not a PbMedal.
	 */
	public static void insertMedal(PbMedalDao medalDao, Object bean) {
		medalDao.insert((PbMedal) bean);
	}
}
