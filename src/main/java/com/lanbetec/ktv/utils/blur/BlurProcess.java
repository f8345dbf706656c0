/*
 * Empty marker interface, the common type of the package's blur engines.
 */
package com.lanbetec.ktv.utils.blur;

interface BlurProcess {

}
