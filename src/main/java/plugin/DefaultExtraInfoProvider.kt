package plugin

/** Adds no extra information. */
class DefaultExtraInfoProvider : ExtraInfoProvider
