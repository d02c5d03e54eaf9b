<html>
<head><title>Test submissions</title></head>
<body>
<table class="aui">
    <thead><tr><th>Build</th><th>Status</th><th>Tests</th><th>Test logs</th><th>Test suite</th></tr></thead>
    <tbody>
    <#list action.planLogs as log>
        <tr>
            <td>${log.buildResultKey}</td>
            <td>${log.status!}</td>
            <td>${log.testNumber}</td>
            <td>${log.testLogNumber}</td>
            <td><#if log.suiteLink?has_content><a href="${log.suiteLink}">${log.suiteName!}</a><#else>${log.suiteName!}</#if></td>
        </tr>
    </#list>
    </tbody>
</table>
</body>
</html>
