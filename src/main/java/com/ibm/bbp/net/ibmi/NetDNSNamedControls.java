/*
 * Reads, rewrites and creates the "controls { ... };" section of a configuration file held in a
 * ConfigTextFile, keeping its inet lines in separate IPv4 and IPv6 lists. Each Inet parses one
 * line into address, port, allow list and keys, and formats it back through a fixed template.
 * getContents fills the lists from the file, and updateContents replaces the file's inet lines
 * with the lists. addStart, addContents and addEnd each append to the end of the file, so they
 * build a well-formed section only when called in that order.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigTextFile;

import java.util.ArrayList;

public class NetDNSNamedControls extends NetDNSNamedSection {
    
    public enum Version {
        IPV4,
        IPV6
    }

    /**
     * One inet line of the section. Its version is set only through setInet or setVersion, so the
     * four-argument constructor leaves it null.
     */
    public class Inet 
    {
        private static final String line = "\tinet %s port %s allow { %s; } keys { %s; };";
        
        private String inet;
        private String port;
        private String allow;
        private String keys;
        private Version version;
        public String getAllow()
        {
            return allow;
        }
        
        /**
         * Drops one trailing semicolon because the template adds it back: "a; b;" is stored as "a;
         * b" and printed as "allow { a; b; }". allow must not be null.
         */
        public void setAllow(String allow)
        {
            if(allow.endsWith(";"))
            {
                this.allow = allow.substring(0, allow.length()-1);
            }
            else
            {
                this.allow = allow;
            }
        }
        
        public String getInet()
        {
            return inet;
        }
        
        public void setInet(String inet)
        {
            this.inet = inet;
            
            // Any address containing a colon, such as "::1", counts as IPv6; everything else
            // counts as IPv4.
            if(inet.contains(":"))
            {
                setVersion(Version.IPV6);
            }
            else
            {
                setVersion(Version.IPV4);
            }    
        }
        
        public String getKeys()
        {
            return keys;
        }
        
        public void setKeys(String keys)
        {
            if(keys.endsWith(";"))
            {
                this.keys = keys.substring(0, keys.length()-1);
            }
            else
            {
                this.keys = keys;
            }
        }
        
        public String getPort()
        {
            return port;
        }
        
        public void setPort(String port)
        {
            this.port = port;
        }
        
        public Version getVersion()
        {
            return version;
        }
        
        public void setVersion(Version version)
        {
            this.version = version;
        }
        
        public Inet(String inet, String port, String allow, String keys)
        {
            this.inet=inet;
            this.port=port;
            this.allow=allow;
            this.keys=keys;
        }
        
        public Inet(String line)
        {
            String[] fields = line.split("\\s");
            
            for(int i=0;i<fields.length;i++)
            {
                if(fields[i].equals("inet") && i+1 < fields.length)
                {
                    setInet(fields[i+1]);
                }
                if(fields[i].equals("port") && i+1 < fields.length)
                {
                    setPort(fields[i+1]);
                }
                if(fields[i].equals("allow") && i+2 < fields.length)
                {
                    setAllow(joinListFields(fields, i+2));
                }
                if(fields[i].equals("keys") && i+2 < fields.length)
                {
                    setKeys(joinListFields(fields, i+2));
                }
            }
        }
        
        /**
         * Joins the non-empty fields from start with single spaces and stops at the first field
         * beginning with a closing brace, such as "}" or the final "};".
         */
        private String joinListFields(String[] fields, int start)
        {
            StringBuilder sb = new StringBuilder();
            for(int j=start;j<fields.length && !fields[j].startsWith("}");j++)
            {
                if(fields[j].isEmpty())
                {
                    continue;
                }
                if(sb.length() > 0)
                {
                    sb.append(' ');
                }
                sb.append(fields[j]);
            }
            return sb.toString();
        }
        
        public String getLine()
        {
            return String.format(line, inet, port, allow, keys);
        }
    }
    
    /**
     * The getters return these lists themselves, and the setters store the caller's list as is, so
     * the clears in getContents also empty a list passed in.
     */
    private ArrayList<Inet> ipv4Lines = new ArrayList<NetDNSNamedControls.Inet>();
    private ArrayList<Inet> ipv6Lines = new ArrayList<NetDNSNamedControls.Inet>();
    
    protected static final String sectionStart = "controls {";
    
    public NetDNSNamedControls(ConfigTextFile configfile)
    {
        super(configfile);
    }

    @Override
    protected boolean addEnd() {
        configFile.addLineAtEnd("};");
        configFile.addLineAtEnd("");
        return true;
    }

    @Override
    protected boolean addStart() {
        configFile.addLineAtEnd(sectionStart);
        return true;
    }
    
    @Override
    protected boolean addContents()
    {
        // An empty list gets a loopback default on port 953 with key "rndc-key", and the default
        // stays in the list afterwards.
        if(ipv4Lines.isEmpty())
        {
            Inet def = new Inet("127.0.0.1", "953", "127.0.0.1", "\"rndc-key\"");
            ipv4Lines.add(def);
        }
        
        for(Inet line : ipv4Lines)
        {
            configFile.addLineAtEnd(line.getLine());
        }
        
        if(ipv6Lines.isEmpty())
        {
            Inet def = new Inet("::1", "953", "::1", "\"rndc-key\"");
            ipv6Lines.add(def);            
        }
        
        for(Inet line : ipv6Lines)
        {
            configFile.addLineAtEnd(line.getLine());
        }
        
        return true;
    }

    
    /**
     * Clears both lists first, even when the file has no controls section; in that case it returns
     * false. The scan stops only at a line that is exactly "};". Inet lines also end in "};", but
     * their prefix is checked first.
     */
    protected boolean getContents()
    {
        boolean ret = true;
        
        ipv4Lines.clear();
        ipv6Lines.clear();
        configFile.reset();
        
        //Read the inet lines of the controls section.
        if(configFile.hasNextMatchedLine(sectionStart))
        {
            configFile.nextMatchedLine(sectionStart);
            
            while(configFile.hasNextLine())
            {
                String line = configFile.nextLine().trim();
                
                if(line.startsWith("inet"))
                {
                    Inet listenLine = new Inet(line);
                    // Any line not parsed as IPv4 goes to the IPv6 list, including one whose
                    // version stayed null.
                    if(listenLine.getVersion() == Version.IPV4)
                    {
                        ipv4Lines.add(listenLine);
                    }
                    else
                    {
                        ipv6Lines.add(listenLine);
                    }
                }
                else if(line.equals("};"))
                {
                    break;
                }
            }
        }
        else // No controls section in the file.
        {                
            ret = false;
        }
        
        return ret;    
    }

    /**
     * Works in two passes from the file start. The first deletes every inet line up to the
     * section's closing line. The second inserts the list entries after the section header. Unlike
     * addContents it adds no defaults, so empty lists leave the section with no inet lines.
     * Returns false when no section is found.
     */
    protected boolean updateContents()
    {
        boolean ret = true;
        configFile.reset();
        
        if(configFile.hasNextMatchedLine(sectionStart))
        {
            configFile.nextMatchedLine(sectionStart);
            
            while(configFile.hasNextLine())
            {
                String line = configFile.nextLine().trim();
                
                if(line.startsWith("inet"))
                {
                    configFile.deleteCurrentLine();
                }
                else if(line.equals("};"))
                {
                    break;
                }
            }       
        }
        
        configFile.reset();
        if(configFile.hasNextMatchedLine(sectionStart))
        {
            configFile.nextMatchedLine(sectionStart);
        
            for(Inet line : ipv4Lines)
            {
                configFile.insertAfterCurrentLine(line.getLine());
            }
        
            for(Inet line : ipv6Lines)
            {
                configFile.insertAfterCurrentLine(line.getLine());
            }
        }
        else
        {
            ret = false;
        }
        
        return ret;
    }

    public ArrayList<Inet> getIpv4Lines() {
        return ipv4Lines;
    }

    public void setIpv4Lines(ArrayList<Inet> ipv4Lines) {
        this.ipv4Lines = ipv4Lines;
    }

    public ArrayList<Inet> getIpv6Lines() {
        return ipv6Lines;
    }

    public void setIpv6Lines(ArrayList<Inet> ipv6Lines) {
        this.ipv6Lines = ipv6Lines;
    }
}
