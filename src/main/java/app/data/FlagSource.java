package app.data;

interface FlagSource {
  int getVersion();
  
  boolean isEnabled();
  
  ProtoMessage getConfig();
}
