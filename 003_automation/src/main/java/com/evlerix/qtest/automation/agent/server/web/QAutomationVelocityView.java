/*
 * Spring Velocity view that puts the URLs of the web UI's CSS and JavaScript assets into each
 * template context. Each URL is resolved by QAutomationAssetsService.getAssetPath from a css or
 * vendor path, and the service itself is added so templates can resolve further paths. The service
 * is fetched from the application context on each render. getContentAsString renders the same
 * template with the same entries outside an HTTP request and returns the text.
 */
package com.evlerix.qtest.automation.agent.server.web;

import com.evlerix.qtest.automation.agent.server.service.QAutomationAssetsService;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.springframework.web.servlet.view.velocity.VelocityToolboxView;

public class QAutomationVelocityView extends VelocityToolboxView {
    /**
     * Each constant is a context key, and templates must use its string value; for the
     * notification entries that value differs from the constant name (angularNotification..., not
     * angularUiNotification...).
     */
    public static final String APPLICATION_CSS_FILE_PATH = "applicationCssFilePath";
    public static final String BOOTSTRAP_CSS_FILE_PATH = "bootstrapCssFilePath";
    public static final String FONT_CSS_FILE_PATH = "fontCssFilePath";
    public static final String ANGULAR_LADDA_CSS_FILE_PATH = "angularLaddaCssFilePath";
    public static final String ANGULAR_UI_NOTIFICATION_CSS_FILE_PATH = "angularNotificationCssFilePath";
    public static final String ANGULAR_UI_GRID_CSS_FILE_PATH = "angularUiGridCssFilePath";
    public static final String ANGULAR_JS_FILE_PATH = "angularJsFilePath";
    public static final String BOOTSTRAP_UI_JS_FILE_PATH = "bootstrapUiJsFilePath";
    public static final String JQUERY_JS_FILE_PATH = "jqueryJsFilePath";
    public static final String SPIN_JS_FILE_PATH = "spinJsFilePath";
    public static final String LADDA_JS_FILE_PATH = "laddaJsFilePath";
    public static final String ANGULAR_LADDA_JS_FILE_PATH = "angularLaddaJsFilePath";
    public static final String ANGULAR_UI_NOTIFICATION_JS_FILE_PATH = "angularNotificationJsFilePath";
    public static final String ANGULAR_UI_GRID_JS_FILE_PATH = "angularUiGridJsFilePath";
    public static final String PATH_RESOLVER = "pathResolver";

    @Override
    protected void exposeHelpers(Context velocityContext, HttpServletRequest request) throws Exception {
        QAutomationAssetsService automationAssetsService = this.automationAssetsService();

        velocityContext.put(APPLICATION_CSS_FILE_PATH, automationAssetsService.getAssetPath("css/style.css"));
        velocityContext.put(FONT_CSS_FILE_PATH, automationAssetsService.getAssetPath("vendor/fontawesome/css/font-awesome.css"));
        velocityContext.put(BOOTSTRAP_CSS_FILE_PATH, automationAssetsService.getAssetPath("vendor/bootstrap/dist/css/bootstrap.css"));
        velocityContext.put(ANGULAR_LADDA_CSS_FILE_PATH, automationAssetsService.getAssetPath("vendor/ladda/dist/ladda-themeless.css"));
        velocityContext.put(ANGULAR_UI_NOTIFICATION_CSS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular-ui-notification/dist/angular-ui-notification.css"));
        velocityContext.put(ANGULAR_UI_GRID_CSS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular-ui-grid/ui-grid.css"));
        velocityContext.put(ANGULAR_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular/angular.js"));
        velocityContext.put(BOOTSTRAP_UI_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular-bootstrap/ui-bootstrap-tpls.js"));
        velocityContext.put(SPIN_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/ladda/js/spin.js"));
        velocityContext.put(LADDA_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/ladda/js/ladda.js"));
        velocityContext.put(ANGULAR_LADDA_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular-ladda/dist/angular-ladda.js"));
        velocityContext.put(ANGULAR_UI_NOTIFICATION_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular-ui-notification/dist/angular-ui-notification.js"));
        velocityContext.put(ANGULAR_UI_GRID_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/angular-ui-grid/ui-grid.js"));
        velocityContext.put(JQUERY_JS_FILE_PATH, automationAssetsService.getAssetPath("vendor/jquery/dist/jquery.js"));
        // Exposing the service under pathResolver lets a template resolve asset paths that are not
        // listed above.
        velocityContext.put(PATH_RESOLVER, automationAssetsService);
    }

    public String getContentAsString() {
        try {
            // The view must already be initialised by Spring: getTemplate needs the view's URL,
            // and exposeHelpers needs the application context.
            Template template = getTemplate();
            StringWriter writer = new StringWriter();
            // There is no request here; exposeHelpers puts the same values as for a page.
            Context velocityContext = new VelocityContext();
            exposeHelpers(velocityContext, null);
            template.merge(velocityContext, writer);
            return writer.toString();
        } catch (Exception e) {
            // Any failure, whether from loading the template, looking up the bean or merging, is
            // rethrown unchecked with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    QAutomationAssetsService automationAssetsService() {
        // Looked up by type on each call, so exactly one QAutomationAssetsService bean must exist;
        // if there are none or several, getBean throws.
        return getApplicationContext().getAutowireCapableBeanFactory().getBean(QAutomationAssetsService.class);
    }
}
