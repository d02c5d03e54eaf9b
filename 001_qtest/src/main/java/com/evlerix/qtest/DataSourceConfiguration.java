package com.evlerix.qtest;

/**
 * Connection settings of one database, bound from application.properties by the subclasses. The
 * port is kept as a String, as the client programs and the Kettle job take it.
 */
public class DataSourceConfiguration {
  private String host;
  private String port;
  private String database;
  private String username;
  private String password;
  private String schema;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getDatabase() {
    return database;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getSchema() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }
}
