-- Fed to the mysql client on the source copy: renames every table whose name has capitals to its
-- lowercase name, as PostgreSQL folds unquoted names to lowercase.
DELIMITER //
BEGIN NOT ATOMIC
  DECLARE done BOOLEAN DEFAULT FALSE;
  DECLARE table_to_rename VARCHAR(64);
  DECLARE tables_to_rename CURSOR FOR
    SELECT table_name FROM information_schema.tables
    WHERE table_schema = DATABASE() AND BINARY table_name <> BINARY LOWER(table_name);
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = TRUE;

  OPEN tables_to_rename;
  rename_loop: LOOP
    FETCH tables_to_rename INTO table_to_rename;
    IF done THEN
      LEAVE rename_loop;
    END IF;
    EXECUTE IMMEDIATE CONCAT('RENAME TABLE `', table_to_rename, '` TO `', LOWER(table_to_rename), '`');
  END LOOP;
  CLOSE tables_to_rename;
END//
DELIMITER ;
