-- Fed to the mysql client on the source copy after the data pass: for every table <table> it
-- writes ztmp_<table>, one MD5 a row of the row's values in column order, each "v" and its text,
-- or "n" for null, joined by "|". The compare changelog takes the same hash in PostgreSQL.
SET SESSION group_concat_max_len = 1048576;
DELIMITER //
BEGIN NOT ATOMIC
  DECLARE done BOOLEAN DEFAULT FALSE;
  DECLARE table_to_hash VARCHAR(64);
  DECLARE row_hash TEXT;
  DECLARE tables_to_hash CURSOR FOR
    SELECT table_name FROM information_schema.tables
    WHERE table_schema = DATABASE() AND table_type = 'BASE TABLE'
      AND table_name NOT LIKE 'ztmp\_%';
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = TRUE;

  OPEN tables_to_hash;
  hash_loop: LOOP
    FETCH tables_to_hash INTO table_to_hash;
    IF done THEN
      LEAVE hash_loop;
    END IF;
    SELECT CONCAT('MD5(CONCAT_WS(''|'', ',
                  GROUP_CONCAT(CONCAT('COALESCE(CONCAT(''v'', `', column_name, '`), ''n'')')
                               ORDER BY ordinal_position SEPARATOR ', '),
                  '))')
      INTO row_hash
      FROM information_schema.columns
      WHERE table_schema = DATABASE() AND table_name = table_to_hash;
    EXECUTE IMMEDIATE CONCAT('DROP TABLE IF EXISTS `ztmp_', table_to_hash, '`');
    EXECUTE IMMEDIATE CONCAT('CREATE TABLE `ztmp_', table_to_hash, '` AS SELECT ', row_hash,
                             ' AS hash FROM `', table_to_hash, '`');
  END LOOP;
  CLOSE tables_to_hash;
END//
DELIMITER ;
