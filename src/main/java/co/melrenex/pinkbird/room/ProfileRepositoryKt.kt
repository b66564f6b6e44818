/*
 * Extension helpers on ProfileRepository, each applying one change to the stored profile by
 * reading it with get and persisting it with update or delete. Because every helper reads afresh,
 * a second helper called after the first sees the first one's write, but the read and the write
 * are separate calls with no transaction around them. The returned object is the same instance
 * that was written.
 */
@file:JvmName("ProfileRepositoryKt")

package co.melrenex.pinkbird.room

import app.util.UiUtils
import co.melrenex.pinkbird.local.model.UserProfile
import helper.ProfileRules

/**
 * Every helper here reads the current profile from ProfileRepository, changes it in place, writes it
 * back and returns it; with no profile they return null and write nothing.
 */
fun ProfileRepository.updateEditVisibility(item: Int, visible: Boolean): UserProfile? {
    return ProfileRepository.get()?.run {
        // ProfileRules decides how the item and flag change the profile; this overload then
        // persists whatever it changed.
        ProfileRules.visibility(this, item, visible)
        update(this)
        this
    }
}

fun ProfileRepository.updateEditVisibility(any: Int): UserProfile? {
    return ProfileRepository.get()?.run {
        // This overload replaces the whole editVisibility value instead of adjusting one item.
        editVisibility = any
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.deleteCurrentProfile(): UserProfile? {
    return ProfileRepository.get()?.run {
        // Deletes instead of updating; the returned profile is the one just removed from the
        // table.
        ProfileRepository.delete(this)
        this
    }
}

fun ProfileRepository.saveCurrentProfile(): UserProfile? {
    return ProfileRepository.get()?.run {
        // Writes the freshly read profile back with no changes applied.
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateAvatar(avatar: String): UserProfile? {
    return ProfileRepository.get()?.run {
        icon = avatar
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateBirthDay(any: Long): UserProfile? {
    return ProfileRepository.get()?.run {
        // The incoming value goes through UiUtils.toSeconds before being stored as birth, the same
        // conversion RecordsRepository applies to record dates.
        birth = UiUtils.toSeconds(any)
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateEmail(email: String): UserProfile? {
    return ProfileRepository.get()?.run {
        this.email = email
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateHeight(any: Int): UserProfile? {
    return ProfileRepository.get()?.run {
        height = any
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateLengthOfCycle(any: Int): UserProfile? {
    return ProfileRepository.get()?.run {
        loc = any
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateLengthOfPeriod(any: Int): UserProfile? {
    return ProfileRepository.get()?.run {
        lop = any
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateNickName(name: String): UserProfile? {
    return ProfileRepository.get()?.run {
        nickname = name
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updatePhone(phone: String): UserProfile? {
    return ProfileRepository.get()?.run {
        this.phone = phone
        ProfileRepository.update(this)
        this
    }
}

fun ProfileRepository.updateToken(token: String): UserProfile? {
    return ProfileRepository.get()?.run {
        this.token = token
        ProfileRepository.update(this)
        this
    }
}
