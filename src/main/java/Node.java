/*
 * Packs a directory tree into a line-based text archive and restores it. fromFile recurses over
 * the tree, wrapping each directory and each .java/.data file in START/END marker lines around a
 * name line, and splices children's lines into the parent's content; toSingleFile writes that list
 * out. unzip loads an archive into content, then parse splits it by marker nesting into child
 * nodes and recreates the tree under the target directory.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 代码压缩与解压缩算法的实现 核心类：Node
 */
public class Node {
	/**
	 * 孩子
	 */
	public LinkedList<Node> sons;
	/**
	 * 该节点的名字，既是目录的名字，也是文件的名字
	 */
	public String name;

	/**
	 * 实际存储的内容 最终目的是将信息存储到content链表之中
	 */
	public LinkedList<String> content = new LinkedList<String>();

	/**
	 * 构造函数
	 */
	public Node() {
		sons = new LinkedList<Node>();
	}

	/**
	 * 解压算法， 将压缩包archive=filepath 解压到 to=dstpath路径下
	 * 
	 * @param archive
	 * @param to
	 */
	void unzip(String archive, String to) {// 解析压缩包
		try {
			BufferedReader fin = new BufferedReader(new FileReader(archive));// 读取压缩包
			while (true) {
				String s = fin.readLine();
				if (s == null)
					break;
				content.add(s);// 存储压缩包的内容
			}
			fin.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// 已将压缩包的内容全部读入，下面开始解析压缩包

		File fto = new File(to);
		if (!fto.exists()) {
			fto.mkdirs();
		}
		parse(fto);
	}

	/**
	 * 解析递归实现
	 * 
	 * @param to
	 */
	void parse(File to) {
		// A file block is START marker, name, body lines, END marker, so indices 2 through size-2
		// are the body.
		if (content.size() > 1 && content.get(0).equals("#ZIP#FILE#START#")) {

			// 如果该结点是文件，直接将内容输入，从而恢复原始文件
			// 读取文件名字即为content的第二行
			name = content.get(1);
			try {
				File target = new File(to.getAbsolutePath() + "/" + name);
				// Names resolving outside the extraction directory, such as ones containing "..",
				// are skipped.
				if (!isInside(to, target))
					return;
				BufferedWriter fout = new BufferedWriter(
						new FileWriter(target));
				for (int i = 2; i < content.size() - 1; i++) {
					fout.write(content.get(i) + "\n");
				}
				fout.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		if (content.size() > 0 && content.get(0).equals("#ZIP#DIR#START#")) {

			// 如果该结点是文件夹，则递归恢复文件夹及其下的文件
			name = content.get(1);

			File sub = new File(to.getAbsolutePath() + "/" + name);
			if (!isInside(to, sub))
				return;
			to = sub;
			if (!to.exists())
				to.mkdir();
			// The name at index 1 becomes a one-line son matching no marker, so its parse does
			// nothing; the bound excludes the final END marker.
			for (int i = 1; i < content.size() - 1; i++) {
				// 递归恢复文件夹及其下的文件
				Node son = new Node();
				// Marker depth: e.g. FILE START raises it to 1 and the matching FILE END returns
				// it to 0, closing one complete child block.
				int level = 0;
				for (; i < content.size() - 1; i++) {
					if (content.get(i).startsWith("#ZIP#") && content.get(i).endsWith("#START#"))
						level++;
					if (content.get(i).startsWith("#ZIP#") && content.get(i).endsWith("#END#"))
						level--;
					son.content.add(content.get(i));
					if (level == 0)
						break;
				}
				// The outer i++ then steps past that block's END line to the next child's START.
				son.parse(to);// 递归
			}
		}
	}

	private static boolean isInside(File base, File target) {
		try {
			String b = base.getCanonicalPath();
			String t = target.getCanonicalPath();
			// The added separator stops a sibling such as /out2 from matching base /out.
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return t.equals(b) || t.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 基于文件的压缩算法实现 将开发目录dir=filepath下的所有文件或者子目录打包存储到到content链表中
	 * 
	 * @param dir
	 */
	void fromFile(String dir) {

		File cur = new File(dir);
		if (cur.isFile() == false) {
			// 如果当前是文件夹，则递归提取其下的所有文件
			content.add("#ZIP#DIR#START#");
			content.add(cur.getName());
			// 枚举当前文件夹下的所有文件
			String[] names = cur.list();
			if (names == null)
				throw new RuntimeException("Cannot read folder: " + dir);
			for (String s : names) {
				Node son = new Node();
				son.fromFile(dir + "/" + s);// 递归
				// Children's lines are appended in list order, so the parent's content is the full
				// nested archive.
				content.addAll(son.content);
				sons.add(son);
			}
			content.add("#ZIP#DIR#END#");
		} else {
			// 如果当前是文件
			try {
				// 只压缩当前目录下的.java文件，.data文件，对于其他文件不作处理
				if (cur.getName().endsWith(".java") || cur.getName().endsWith(".data")) {
					// Files with other extensions add no lines and vanish from the archive.
					BufferedReader fin = new BufferedReader(new FileReader(cur));
					content.add("#ZIP#FILE#START#");
					content.add(cur.getName());
					while (true) {// 逐行读取文件内容
						String s = fin.readLine();
						if (s == null)
							break;
						content.add(s);
					}
					content.add("#ZIP#FILE#END#");
					fin.close();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 将content(所有的目录树信息)内容输出到压缩文件(在这里是一个文本书)，作为压缩包 完成了文件的压缩
	 * 
	 * @param archive=filepath
	 */
	void toSingleFile(String archive) {
		try {
			// 不妨连换行符也一起存储
			BufferedWriter fout = new BufferedWriter(new FileWriter(new File(archive)));
			for (String s : this.content) {
				// Each line gets a "\n" terminator, which readLine strips again during unzip.
				fout.write(s + "\n");
			}
			fout.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
