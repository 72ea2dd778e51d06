/*
 * Settings for one data source: a name, the JDBC URL, login credentials and an optional driver
 * class. DefaultDataSourceBuilder accepts it only for a jdbc: URL, sets the driver only when one
 * is given, and uses the name as the pool name.
 */
package com.cytetor.datasource.config;

/**
 * 数据源配置(spring.datasource / help.datasource)
 */
public class HelpDataSourceConfig {
    private String name;
    private String url;
    private String username;
    private String password;
    private String driverClassName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }
}
