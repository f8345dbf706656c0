/*
 * A list of strings that also keeps a reference to a MonitorManager owner.
 */
package com.zaltatro.monitorupload;

import java.util.ArrayList;

class TextList extends ArrayList<String> {
    MonitorManager owner;
}
