<div>Test-management server: ${qtest_url!}, project ${qtest_project!}, release ${qtest_release!}, environment ${qtest_environment!}</div>
