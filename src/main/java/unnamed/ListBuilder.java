/*
 * Turns a parsed node tree into table rows and saves them. Every sibling of the source node with
 * the same name produces one row per DataSet named by the Board's items. Each item maps a node
 * path to one column, and a DataSet's first item allocates its row. The items and rows vectors are
 * parallel, and so is the per-DataSet row collection. Once all siblings are read, each collection
 * is saved to its table, queued downloads are processed, and orphan files are deleted. reset later
 * refreshes every DataSet that was touched.
 */
package unnamed;

import java.util.Vector;

import biz.garvitix.smartface.player.AppController;
import biz.garvitix.smartface.player.ResourceDownloader;

public final class ListBuilder {
    private FileNode source;
    private Board table;
    private MediaItem context;
    private Vector items;
    private Vector rows;

    /**
     * All the work happens here. With a null source, items stays null, so reset does nothing.
     */
    public ListBuilder(Board table, FileNode source, MediaItem context) {
        this.context = context;
        if (source == null) {
            return;
        }
        this.source = source;
        this.table = table;
        this.items = new Vector(5);
        this.rows = new Vector(5);
        this.buildRows(this.source);
    }

    private void buildRows(FileNode root) {
        // The scan covers the children of the source node's parent, that is, the source node and
        // its siblings.
        NodeTree children = root.getParent();
        String rootName = root.getName();
        int size = children.size();
        
        Vector rowCollections = new Vector(5);
        
        int itemCount = this.table.getCount();
        this.context.url.startsWith(new StringBuffer(String.valueOf(AppController.serverAddress)).append("/api").toString());

        for (int i = 0; i < size; i++) {
            // Only children whose class is exactly FileNode are considered, not subclasses.
            if (children.childAt(i).getClass() == FileNode.class) {
                Object child = children.childAt(i);
                FileNode node = child instanceof FileNode ? (FileNode) child : null;
                
                if (node.getName().equals(rootName)) {
                    // Each matching node starts with fresh rows. Table items are walked in the
                    // same order every time, so index k names the same DataSet for every node.
                    this.items.removeAllElements();
                    this.rows.removeAllElements();
                    
                    for (int j = 0; j < itemCount; j++) {
                        NodeRef item = this.table.getItem(j);
                        SettingEntry entry = item.node;
                        DataSet dataSet = (DataSet) entry.getValue();
                        
                        if (dataSet == null) continue;
                        
                        DataTable dataTable = dataSet.getSource();
                        
                        String[] row;
                        // The first item for a DataSet allocates a row of empty strings sized to
                        // its column count. Later items for the same DataSet fill that same row.
                        int existing = this.items.indexOf(dataSet);
                        if (existing == -1) {
                            row = new String[dataTable.getColumnCount()];

                            for (int k = 0; k < row.length; k++) {
                                row[k] = "";
                            }

                            this.rows.addElement(row);
                            this.items.addElement(dataSet);
                        } else {
                            row = (String[]) this.rows.elementAt(existing);
                        }

                        String content;
                        // A path ending in "/" joins the leading run of String children of the
                        // resolved list, stopping at the first non-String. For example, "ab",
                        // "cd", then a node, then "ef" gives "abcd". Any other path reads the
                        // attribute named after its last slash from the resolved node. A missing
                        // result becomes "".
                        if (item.name.endsWith("/")) {
                            // joins the leading run of text children
                            NodeTree list = CodecUtil.resolvePath(node, item.name);
                            int count;
                            if (list != null) {
                                count = list.size();
                            } else {
                                count = 0;
                            }
                            if (count > 0) {
                                Object first = list.childAt(0);
                                if (first instanceof String) {
                                    String joined = (String) first;
                                    Object next;
                                    for (int k = 1; k < count && (next = list.childAt(k)) instanceof String; k++) {
                                        joined = new StringBuffer(String.valueOf(joined)).append((String) next).toString();
                                    }
                                    content = joined;
                                } else {
                                    content = "";
                                }
                            } else {
                                content = "";
                            }
                        } else {
                            FileNode target = CodecUtil.resolveDirectory(node, item.name);
                            int slash = item.name.lastIndexOf('/');
                            content = target == null ? null : target.getAttribute("", item.name.substring(slash + 1, item.name.length()));
                            if (content == null) {
                                content = "";
                            }
                        }
                        
                        String column = entry.getKey();

                        if (content.length() > 0 && dataTable.getColumnType(column) == 0) {
                            String url;
                            if (content.startsWith("/")) {
                                content = url = new StringBuffer(String.valueOf(AppController.serverAddress))
                                    .append(content)
                                    .toString();
                            } else if (content.startsWith("http://")) {
                                url = content;
                            } else {
                                url = null;
                            }

                            if (url != null && !(dataTable instanceof MediaFileSystem)) {
                                StringBuffer buf = new StringBuffer(50);
                                buf.append(dataTable.getDirectory());
                                buf.append(url);
                                String fullPath = buf.toString();
                                ResourceDownloader.addResource(url, fullPath, false);
                                content = fullPath;
                            }
                        }
                        
                        row[dataTable.getColumnIndex(column)] = content;
                    }

                    for (int k = 0; k < this.items.size(); k++) {
                        String[] values = (String[]) this.rows.elementAt(k);
                        // Each DataSet's row becomes a DataRow with id -1 and is appended to that
                        // DataSet's collection. One collection per DataSet is created on first
                        // use.
                        DataRow contactRow = new DataRow(-1, values);
                        
                        if (rowCollections.size() <= k) {
                            rowCollections.addElement(new Vector());
                        }
                        
                        ((Vector) rowCollections.elementAt(k)).addElement(contactRow);
                    }
                }
            }
        }

        // Collections exist only if some sibling matched. If none did, nothing is saved.
        for (int i = 0; i < rowCollections.size(); i++) {
            DataSet dataSet = (DataSet) this.items.elementAt(i);
            DataTable dataTable = dataSet.getSource();
            Vector rowList = (Vector) rowCollections.elementAt(i);
            
            if (dataTable instanceof MediaFileSystem) {
                // Media tables queue a download of each row's value 3 into the current directory
                // under the name in value 2.
                for (int k = 0; k < rowList.size(); k++) {
                    DataRow row = (DataRow) rowList.elementAt(k);
                    String[] values = row.getValues();
                    String url = values[3];
                    String name = values[2];
                    String path = new StringBuffer(String.valueOf(((MediaFileSystem) dataTable).getCurrentDir()))
                        .append(name).toString();
                    ResourceDownloader.addResource(url, path, true);
                }
            }
            
            // Saving, resource processing, ending the loading screen and deleting orphans run once
            // for each DataSet, in this order.
            dataTable.save(rowList);
            ResourceDownloader.processResources();
            LoadingScreen loadingScreen = LoadingScreen.getCurrent();
            if (loadingScreen != null) {
                loadingScreen.end();
                loadingScreen.hideAfter(7000);
            }
            dataTable.deleteOrphanFiles(rowList);
        }
    }

    /**
     * Re-applies filters and then fires event 0 on each DataSet collected while building.
     */
    public final void reset() {
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                DataSet dataSet = (DataSet) this.items.elementAt(i);
                dataSet.applyFilters();
                dataSet.fireEvent((byte) 0);
            }
        }
    }
}
