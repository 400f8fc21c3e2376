// Stand-in for the host platform's ListSelectedRowCollection: holds only what this project calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
