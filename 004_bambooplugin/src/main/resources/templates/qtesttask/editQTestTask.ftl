<div id="qtest-task" data-rest="${bamboo_url!}/rest/qtest/1.0/projects" data-bamboo-url="${bamboo_url!}" data-plan-key="${plan_key!}">
    <label>Server URL <input type="text" name="qtest_url" value="${qtest_url!}"></label>
    <label>API key <input type="password" name="qtest_apikey" value="${qtest_apikey!}"></label>
    <label>Project <select name="qtest_project" data-value="${qtest_project!}"></select></label>
    <label>Release <select name="qtest_release" data-value="${qtest_release!}"></select></label>
    <label>Environment <select name="qtest_environment" data-value="${qtest_environment!}"></select></label>
    <input type="hidden" name="qtest_configuration_id" value="${qtest_configuration_id!}">
    <label><input type="checkbox" name="use_file_pattern" value="true"<#if (use_file_pattern!'') == 'true'> checked</#if>> Use this test results pattern</label>
    <label>Test results pattern <input type="text" name="test_file_pattern" value="${test_file_pattern!}"></label>
    <label><input type="checkbox" name="produce_build_result" value="true"<#if (produce_build_result!'') == 'true'> checked</#if>> Produce build result</label>
</div>
<script>
(function () {
    var form = document.getElementById('qtest-task');
    function field(name) { return form.querySelector('[name=' + name + ']'); }
    // Calls the plug-in's REST resource with the URL and key typed in the form.
    function call(path, query, done) {
        if (!field('qtest_url').value || !field('qtest_apikey').value) return;
        var xhr = new XMLHttpRequest();
        xhr.open('GET', form.getAttribute('data-rest') + path + '?qTestUrl=' + encodeURIComponent(field('qtest_url').value) + (query || ''));
        xhr.setRequestHeader('token', field('qtest_apikey').value);
        xhr.onload = function () { done(xhr.status == 200 ? JSON.parse(xhr.responseText) : null); };
        xhr.send();
    }
    // Fills a list with [value, label] pairs and selects the saved value.
    function fill(select, pairs) {
        select.innerHTML = '<option value=""></option>';
        (pairs || []).forEach(function (pair) {
            var option = new Option(pair[1], pair[0]);
            option.selected = String(pair[0]) === select.getAttribute('data-value');
            select.add(option);
        });
    }
    function idAndName(list) { return (list || []).map(function (x) { return [x.id, x.name]; }); }
    function loadProjects() {
        call('', '', function (projects) { fill(field('qtest_project'), idAndName(projects)); loadProject(); });
    }
    // The saved CI configuration of this plan preselects release and environment when the form has none.
    function loadProject() {
        var project = field('qtest_project').value;
        if (!project) return;
        call('/' + project + '/ci-setting', '&serverName=' + encodeURIComponent(form.getAttribute('data-bamboo-url'))
                + '&projectName=' + encodeURIComponent(form.getAttribute('data-plan-key')), function (setting) {
            [['qtest_release', 'releaseId'], ['qtest_environment', 'environmentId']].forEach(function (pair) {
                if (setting && setting[pair[1]] != null && !field(pair[0]).getAttribute('data-value'))
                    field(pair[0]).setAttribute('data-value', setting[pair[1]]);
            });
            call('/' + project + '/releases', '', function (releases) { fill(field('qtest_release'), idAndName(releases)); });
            call('/' + project + '/environments', '', function (fields) {
                var values = [];
                (fields || []).forEach(function (f) {
                    if (f.label === 'Environment') values = f.allowedValues.map(function (v) { return [v.value, v.label]; });
                });
                fill(field('qtest_environment'), values);
            });
        });
    }
    field('qtest_url').addEventListener('change', loadProjects);
    field('qtest_apikey').addEventListener('change', loadProjects);
    field('qtest_project').addEventListener('change', function () {
        field('qtest_project').setAttribute('data-value', field('qtest_project').value);
        loadProject();
    });
    loadProjects();
})();
</script>
