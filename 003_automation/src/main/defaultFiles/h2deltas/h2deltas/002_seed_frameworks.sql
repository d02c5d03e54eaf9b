-- The test frameworks the agent runs without a plugin.
INSERT INTO FRAMEWORK (NAME, PLUGIN_ID, INSTALLED, DOWNLOADED) VALUES ('JUnit for Java', 'junit-plugin', TRUE, TRUE);
INSERT INTO FRAMEWORK (NAME, PLUGIN_ID, INSTALLED, DOWNLOADED) VALUES ('Cucumber for Java', 'cucumber-plugin', TRUE, TRUE);
INSERT INTO FRAMEWORK (NAME, PLUGIN_ID, INSTALLED, DOWNLOADED) VALUES ('TestNG for Java', 'testng-plugin', TRUE, TRUE);
