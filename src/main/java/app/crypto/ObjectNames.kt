package app.crypto

/**
 * Names of objects for log and description texts.
 */
object ObjectNames {

    /**
     * @return the simple name of the object's class
     */
    @JvmStatic
    fun nameOf(o: Any?): String = o?.javaClass?.simpleName.toString()
}
