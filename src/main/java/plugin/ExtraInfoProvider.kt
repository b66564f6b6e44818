package plugin

/** Supplies extra information for the logs. */
interface ExtraInfoProvider
