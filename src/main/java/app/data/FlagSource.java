/*
 * Describes a flag source by version number, an enabled switch and a configuration message.
 */
package app.data;

interface FlagSource {
  int getVersion();
  
  boolean isEnabled();
  
  MessageLite getConfig();
}
