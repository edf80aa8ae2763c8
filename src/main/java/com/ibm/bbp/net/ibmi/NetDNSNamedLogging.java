/*
 * Reads, builds and rewrites the logging section of a named configuration held in a
 * ConfigTextFile. Channel holds one channel block and Category one category line; each can parse
 * its own text and format itself back. getContents fills the channels and categories lists from
 * the lines after the "logging {" line. addStart, addContents and addEnd write a whole new section
 * at the end of the file, seeding default channels and categories when the lists are empty.
 * updateContents deletes the existing channel and category blocks inside the section and inserts
 * the list contents after the start line.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigTextFile;

import java.util.ArrayList;

public class NetDNSNamedLogging extends NetDNSNamedSection {

	/**
	 * Both reading and updating locate the section by matching this exact text, so a start line
	 * written differently is not found.
	 */
	protected static final String sectionStart = "logging {";
	
	public enum ChannelSeverity {
		critical, error, warning, notice, info, debug, dynamic, none;

		/**
		 * Matching ignores case, and any other text or null gives null. Only the configuration
		 * keyword "null" maps to none; the word "none" itself is not recognised.
		 */
		public static ChannelSeverity fromString(String text) {
			if (text != null) {
				if (text.equalsIgnoreCase("critical")) {
					return critical;
				}
				if (text.equalsIgnoreCase("error")) {
					return error;
				}
				if (text.equalsIgnoreCase("warning")) {
					return warning;
				}
				if (text.equalsIgnoreCase("notice")) {
					return notice;
				}
				if (text.equalsIgnoreCase("info")) {
					return info;
				}
				if (text.equalsIgnoreCase("debug")) {
					return debug;
				}
				if (text.equalsIgnoreCase("dynamic")) {
					return dynamic;
				}
				if (text.equalsIgnoreCase("null")) {
					return none;
				}
			}
			return null;
		}
	};
	
	public enum ChannelType {
		syslog, file, stderr, none;

		/**
		 * As with severity, only the keyword "null" yields none, and unknown text gives null;
		 * setParm relies on that null to tell a type keyword from other statements.
		 */
		public static ChannelType fromString(String text) {
			if (text != null) {
				if (text.equalsIgnoreCase("syslog")) {
					return syslog;
				}
				if (text.equalsIgnoreCase("file")) {
					return file;
				}
				if (text.equalsIgnoreCase("stderr")) {
					return stderr;
				}
				if (text.equalsIgnoreCase("null")) {
					return none;
				}
			}
			return null;
		}
	};
	
	public class Channel {
		/**
		 * Format patterns for one channel block; the header and closing line are indented one tab
		 * and the statements two.
		 */
		private static final String sectionStart = "\tchannel %s {";
		private static final String sectionEnd = "\t};";

		private static final String sectionParm = "\t\t%s %s;";
		private static final String sectionType = "\t\t%s;";
		/**
		 * Example for the i5os_debug defaults: "\t\tfile \"named.run\"\tversions 20\tsize 8m;".
		 */
		private static final String sectionFileType = "\t\t%s %s\tversions %s\tsize %s;";

		private String name = null;
		private ChannelType type = null;
		/**
		 * The file name keeps its quotes, since it is copied into the output as it stands; the
		 * three file defaults are written only when the type is file.
		 */
		private String fileName = "\"named.run\"";
		private String version = "20";
		private String size = "8m";
		private ChannelSeverity severity = null;
		private SectionYesNo printCategory = null;
		private SectionYesNo printSeverity = null;
		private SectionYesNo printTime = null;
		
		public Channel(String name) {
			super();
			setName(name);
		}
		
		public Channel() {
			super();
		}
		public ChannelType getType() {
			return type;
		}
		public void setType(ChannelType type) {
			this.type = type;
		}
		public SectionYesNo getPrintCategory() {
			return printCategory;
		}
		public void setPrintCategory(SectionYesNo printCategory) {
			this.printCategory = printCategory;
		}
		public SectionYesNo getPrintSeverity() {
			return printSeverity;
		}
		public void setPrintSeverity(SectionYesNo printSeverity) {
			this.printSeverity = printSeverity;
		}
		public SectionYesNo getPrintTime() {
			return printTime;
		}
		public void setPrintTime(SectionYesNo printTime) {
			this.printTime = printTime;
		}
		public ChannelSeverity getSeverity() {
			return severity;
		}
		public void setSeverity(ChannelSeverity severity) {
			this.severity = severity;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getSize() {
			return size;
		}
		public void setSize(String size) {
			this.size = size;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		
		/**
		 * Takes one statement of a channel block, including its header line, and updates only the
		 * field that the first word names; lines with an unknown first word, such as "{" or "};",
		 * change nothing.
		 */
		public void setParm(String line) {
			if (line != null && !line.equals("")) {
				// strip surrounding whitespace
				String text = line.trim();
				// strip trailing semicolon
				if (text.endsWith(";")) {
					text = text.substring(0, text.length()-1);
				}
				// Each single whitespace character is a separator, so two spaces or a space and a
				// tab in a row give an empty word and shift the positions checked below.
				String[] words = text.split("\\s");
				// A line of only a semicolon, or one starting with whitespace after trimming,
				// stops here.
				if (words.length == 0 || words[0].equals("")) {
					return;
				}
				if (words[0].equals("channel")) {
					if (1 < words.length) {
						setName(words[1]);
					}
				} else if (words[0].equals("severity")) {
					if (1 < words.length) {
						setSeverity(ChannelSeverity.fromString(words[1]));
					}
				} else if (words[0].equals("print-category")) {
					if (1 < words.length) {
						setPrintCategory(SectionYesNo.fromString(words[1]));
					}
				} else if (words[0].equals("print-severity")) {
					if (1 < words.length) {
						setPrintSeverity(SectionYesNo.fromString(words[1]));
					}
				} else if (words[0].equals("print-time")) {
					if (1 < words.length) {
						setPrintTime(SectionYesNo.fromString(words[1]));
					}
				} else if (ChannelType.fromString(words[0]) != null) {
					ChannelType type = ChannelType.fromString(words[0]);
					setType(type);
					if (type == ChannelType.file) {
						if (1 < words.length) {
							setFileName(words[1]);
						}
						// The file options can come in either order. Example: "file \"named.run\"
						// versions 20 size 8m;" gives words 2 and 3 as versions 20 and words 4 and
						// 5 as size 8m.
						if (3 < words.length) {
							if (words[2].equals("versions")) {
								setVersion(words[3]);
							} else if (words[2].equals("size")) {
								setSize(words[3]);
							}
						}
						if (5 < words.length) {
							if (words[4].equals("versions")) {
								setVersion(words[5]);
							} else if (words[4].equals("size")) {
								setSize(words[5]);
							}
						}
					}
				}
			}
		}
		
		/**
		 * Writes the whole block at the end of the file: header, one type line, then only the
		 * options that are not null, then the closing line.
		 */
		public void append(ConfigTextFile configFile) {
			configFile.addLineAtEnd(String.format(sectionStart, getName()));
			// A null type is written as the keyword null, the same as type none.
			if (getType() == null || getType() == ChannelType.none) {
				configFile.addLineAtEnd(String.format(sectionType, "null"));
			} else if (getType() == ChannelType.file) {
				configFile.addLineAtEnd(String.format(sectionFileType, getType(), getFileName(), getVersion(), getSize()));
			} else {
				// Other types are written by enum name, e.g. "\t\tsyslog;".
				configFile.addLineAtEnd(String.format(sectionType, getType()));
			}
			if (getSeverity() != null) {
				configFile.addLineAtEnd(String.format(sectionParm, "severity", getSeverity()));
			}
			if (getPrintCategory() != null) {
				configFile.addLineAtEnd(String.format(sectionParm, "print-category", getPrintCategory()));
			}
			if (getPrintSeverity() != null) {
				configFile.addLineAtEnd(String.format(sectionParm, "print-severity", getPrintSeverity()));
			}
			if (getPrintTime() != null) {
				configFile.addLineAtEnd(String.format(sectionParm, "print-time", getPrintTime()));
			}
			configFile.addLineAtEnd(sectionEnd);
		}
		
		/**
		 * Emits the same lines in the same order as append, using insertAfterCurrentLine instead
		 * of addLineAtEnd.
		 */
		public void insert(ConfigTextFile configFile) {
			configFile.insertAfterCurrentLine(String.format(sectionStart, getName()));
			if (getType() == null || getType() == ChannelType.none) {
				configFile.insertAfterCurrentLine(String.format(sectionType, "null"));
			} else if (getType() == ChannelType.file) {
				configFile.insertAfterCurrentLine(
						String.format(sectionFileType, getType(), getFileName(), getVersion(), getSize()));
			} else {
				configFile.insertAfterCurrentLine(String.format(sectionType, getType()));
			}
			if (getSeverity() != null) {
				configFile.insertAfterCurrentLine(String.format(sectionParm, "severity", getSeverity()));
			}
			if (getPrintCategory() != null) {
				configFile.insertAfterCurrentLine(String.format(sectionParm, "print-category", getPrintCategory()));
			}
			if (getPrintSeverity() != null) {
				configFile.insertAfterCurrentLine(String.format(sectionParm, "print-severity", getPrintSeverity()));
			}
			if (getPrintTime() != null) {
				configFile.insertAfterCurrentLine(String.format(sectionParm, "print-time", getPrintTime()));
			}
			configFile.insertAfterCurrentLine(sectionEnd);
		}
	}
	
	public class Category {
		/**
		 * With a name and channels this gives e.g. "\tcategory default { i5os_joblog; i5os_debug;
		 * };"; with no channels it gives "\tcategory default { };".
		 */
		private static final String categoryLine = "\tcategory %s { %s};";
		
		private String name;
		private ArrayList<String> channelNames = new ArrayList<String>();
		
		public Category(String name) {
			super();
			this.name = name;
		}
		
		public Category() {
			super();
		}
		
		/**
		 * Expects a trimmed line with single spaces: the category name as the second word, "{" as
		 * the third, then channel names up to the word "};". Channel names keep nothing of a
		 * trailing semicolon.
		 */
		public void setParms(String line) {
			if (line != null && !line.equals("")) {
				String[] words = line.split("\\s");
				// The name is taken even when no channel list follows.
				if (1 < words.length) {
					setName(words[1]);
				}
				if (3 < words.length) {
					if (words[2].equals("{")) {
						int i = 3;
						// add the channel names to the array list
						while (i < words.length && !words[i].equals("};")) {
							if (words[i].endsWith(";")) {
								addChannelName(words[i].substring(0, words[i].length()-1));
							} else {
								addChannelName(words[i]);
							}
							i++;
						}
					}
				}
			}
		}
		
		public void addChannelName(String channelName) {
			channelNames.add(channelName);
		}
		/**
		 * Returns the list itself, so changes made by the caller show in the next getLine.
		 */
		public ArrayList<String> getChannelNames() {
			return channelNames;
		}
		public void setChannelNames(ArrayList<String> channelNames) {
			this.channelNames = channelNames;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Each channel name is followed by "; ", which leaves the space before the closing "};" in
		 * the format.
		 */
		public String getLine() {
			String channels = "";
			// create the list of channel names
			if (!channelNames.isEmpty()) {
				for (String channel : channelNames) {
					if (channels == null) {
						channels = channel + "; ";
					} else {
						channels += channel + "; ";
					}
				}
			}
			return String.format(categoryLine, name, channels);
		}
	}
	
	/**
	 * Filled by getContents or the setters and read by addContents and updateContents; getContents
	 * adds to these lists and never clears them.
	 */
	private ArrayList<Channel> channels = new ArrayList<Channel>();
	private ArrayList<Category> categories = new ArrayList<Category>();

	public NetDNSNamedLogging(ConfigTextFile configFile) {
		super(configFile);
	}

	@Override
	protected boolean addStart() {
		configFile.addLineAtEnd(sectionStart);
		return true;
	}

	@Override
	protected boolean addContents() {
		Channel channel;
		Category category;
		
		// Defaults are seeded into the list itself, so a later updateContents writes the same four
		// channels.
		if (channels.isEmpty()) {
			channel = new Channel("i5os_joblog");
			channel.setType(ChannelType.syslog);
			channel.setSeverity(ChannelSeverity.info);
			channel.setPrintCategory(SectionYesNo.yes);
			channel.setPrintSeverity(SectionYesNo.yes);
			channel.setPrintTime(SectionYesNo.no);
			channels.add(channel);
			// set up the debug log channel
			channel = new Channel("i5os_debug");
			channel.setType(ChannelType.file);
			channel.setFileName("\"named.run\"");
			channel.setVersion("20");
			channel.setSize("8m");
			channel.setSeverity(ChannelSeverity.dynamic);
			channel.setPrintCategory(SectionYesNo.yes);
			channel.setPrintSeverity(SectionYesNo.yes);
			channel.setPrintTime(SectionYesNo.yes);
			channels.add(channel);
			// create qprint
			channel = new Channel("i5os_QPRINT");
			channel.setType(ChannelType.stderr);
			channel.setSeverity(ChannelSeverity.dynamic);
			channel.setPrintCategory(SectionYesNo.yes);
			channel.setPrintSeverity(SectionYesNo.yes);
			channel.setPrintTime(SectionYesNo.yes);
			channels.add(channel);
			// create null channel
			channel = new Channel("i5os_null");
			channel.setType(ChannelType.none);
			channels.add(channel);
		}
		// Channels are written before categories, and every channel name the default categories
		// use is one of the four channels defined above.
		for (Channel ch : channels) {
			ch.append(configFile);
		}
		// set up the category definitions to direct logging output
		if (categories.isEmpty()) {
			category = new Category("default");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("general");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("database");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("security");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("config");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("resolver");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("xfer-in");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("xfer-out");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("notify");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("client");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("unmatched");
			category.addChannelName("i5os_null");
			categories.add(category);
			category = new Category("network");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("update");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("update-security");
			category.addChannelName("i5os_joblog");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("dispatch");
			category.addChannelName("i5os_null");
			categories.add(category);
			category = new Category("dnssec");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("lame-servers");
			category.addChannelName("i5os_debug");
			categories.add(category);
			category = new Category("delegation-only");
			category.addChannelName("i5os_debug");
			categories.add(category);
		}
		
		for (Category cat : categories) {
			configFile.addLineAtEnd(cat.getLine());
		}
		return true;
	}

	@Override
	protected boolean addEnd() {
		// Closes the logging block and leaves a blank line after it.
		configFile.addLineAtEnd("};");
		configFile.addLineAtEnd("");
		return true;
	}

	@Override
	protected boolean getContents() {
		boolean result = true;
		Channel channel;
		Category category;
		String line;
		
		// Reading starts from the top each time, so the first matching start line is the one
		// parsed.
		configFile.reset();
		// required section start "logging {"
		if (configFile.hasNextMatchedLine(sectionStart)) {
			configFile.nextMatchedLine(sectionStart);
			// while contents lines left 
			while (configFile.hasNextLine()) {
				// strip surrounding whitespace
				line = configFile.nextLine().trim();
				if (line.startsWith("channel")) {
					channel = new Channel();
					// The header line itself sets the channel name, e.g. "channel i5os_debug {"
					// gives i5os_debug.
					channel.setParm(line);
					// while channel section lines left 
					while (configFile.hasNextLine()) {
						// strip surrounding whitespace
						line = configFile.nextLine().trim();
						// Only a bare "};" ends the channel; the channel is still added if the
						// file ends first.
						if (line.equals("};")) {
							// end of section line
							break;
						} else {
							// process section parms
							channel.setParm(line);
						}
					}
					// add channel to list
					channels.add(channel);
				} else if (line.startsWith("category")) {
					category = new Category();
					// A category that spans several lines is joined into one line before it is
					// parsed, which also uses up its own closing "};".
					if (line.endsWith("};")) {
						// category is all on one line
						category.setParms(line);
					} else {
						while (configFile.hasNextLine()) {
							String next = configFile.nextLine().trim();
							if (!next.equals("")) {
								// Blank lines are skipped so they add no extra separators to the
								// joined line.
								line += " " + next;
							}
							if (next.endsWith("};")) {
								break;
							}
						}
						category.setParms(line);
					}
					// add category to list
					categories.add(category);
				} else if (line.equals("};")) {
					break;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected boolean updateContents() {
		boolean result = true;
		
		String line;
		configFile.reset();
		// required section start "logging {"
		if (configFile.hasNextMatchedLine(sectionStart)) {
			configFile.nextMatchedLine(sectionStart);
			// while contents lines left 
			while (configFile.hasNextLine()) {
				// strip surrounding whitespace
				line = configFile.nextLine().trim();
				if (line.startsWith("channel")
						|| line.startsWith("category")	) {
					// A block that opens and closes on one line, such as a one-line category, is a
					// single line to delete.
					if (line.endsWith("};")) {
						configFile.deleteCurrentLine();
					} else {
						configFile.deleteCurrentLine();
						// while channel section lines left 
						while (configFile.hasNextLine()) {
							// strip surrounding whitespace
							line = configFile.nextLine().trim();
							// Deletion of a multi-line block stops at its first bare "};" line.
							if (line.equals("};")) {
								// end of section line
								configFile.deleteCurrentLine();
								break;
							} else {
								// delete section parms
								configFile.deleteCurrentLine();
							}
						}
					}
				} else if (line.equals("};")) {
					// The section's own closing line is kept, so inserted lines stay inside the
					// block.
					break;
				}
			}
		}
		// The file is searched again from the top, so the inserts start right after the start
		// line.
		configFile.reset();
		// required section start "logging {"
		if (configFile.hasNextMatchedLine(sectionStart)) {
			configFile.nextMatchedLine(sectionStart);
			// insert the channels
			for (Channel channel : channels) {
				channel.insert(configFile);
			}
			// insert the categories
			for (Category category : categories) {
				configFile.insertAfterCurrentLine(category.getLine());
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the live list; callers may edit it before an add or update.
	 */
	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	/**
	 * The list is used as given, so later reads and updates add to and write from the caller's
	 * list.
	 */
	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}
	
	
}
