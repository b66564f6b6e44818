package plugin

/** Uploads saved logs. */
interface LogUploader
