/**
 * Command-line entry: "zip src archive" packs a tree; "unzip archive dest" restores it.
 */
public class Entry {
	public static void main(String[] args) {
		Node root = new Node();// 示例程序的根节点
		if (args[0].equals("zip")) {
			root.fromFile(args[1]);
			root.toSingleFile(args[2]);
		} else if (args[0].equals("unzip")) {
			root.unzip(args[1], args[2]);
		}
	}
}
