/*
 * Maps a string error code to a fixed Chinese message through one static lookup that keeps no
 * state, so it needs no setup and can be called from any thread in any order. The codes fall into
 * groups by feature area. Within a group the codes share a six-character prefix and end in a
 * five-digit sequence that counts up from 00001. Some texts carry a {0} slot that this method
 * returns untouched, for the caller to fill in. Several entries report success rather than
 * failure, and a few texts repeat under different codes.
 */
package com.lorrirex.common.util;

/**
 * 错误代码
 */
public class ErrorCode {

    /**
     * 根据错误码获取信息
     * @param code 错误码
     * @return 错误信息，未知错误码返回 "unknown Error code"
     */
    public static String msg(String code){
        // The switch tests the argument against each label with String equality, so a match must
        // be exact: case, the leading "l" and every padding zero all count, and "L9900000001" or "
        // l9900000001" falls through to the default. A null code is not caught here, because
        // switching on a null String throws NullPointerException before any case is tried.
        switch (code){
            //公共
            case "l9900000001": return "用户过期，请重新登录";
            // Every case ends in return, so no label falls into the next one and the order of the
            // cases never changes the result. A new code can go anywhere in the switch as long as
            // its label is not already used, because Java rejects duplicate case labels at compile
            // time.
            case "l9900000002": return "非法用户操作";
            case "l9900000003": return "您没有权限操作";
            case "l9900000004": return "传入参数错误";
            case "l9900000005": return "附件上传失败";
            case "l9900000006": return "上传文件格式不对";
            case "l9900000007": return "版本检查异常";
            case "l9900000008": return "数据加载失败";
            // The 30M figure lives only in this text and nothing here checks a file size, so if
            // the limit enforced elsewhere changes, this message has to be edited by hand to
            // match.
            case "l9900000009": return "超出文件大小30M限制";
            case "l9900000010": return "操作失败";
            case "l9900000011": return "license已过期";
            case "l9900000012": return "传入参数格式错误";
            case "l9900000013": return "拉取消息失败";
            case "l9900000014": return "获取版本失败";
            case "l9900000015": return "数据解密失败";
            case "l9900000016": return "数据解压失败";
            case "l9900000017": return "登录失败";
            case "l9900000018": return "推送消息失败";
            case "l9900000019": return "文件分块序号不正常";
            case "l9900000020": return "文件解密失败";
            case "l9900000021": return "文件解压失败";
            case "l9900000022": return "文件内容校验失败";
            case "l9900000023": return "文件保存失败";
            case "l9900000024": return "文件上传失败";
            case "l9900000025": return "写附件表失败";
            case "l9900000026": return "设备类型或者设备不存在";
            case "l9900000027": return "文件下载失败";
            case "l9900000028": return "激活码不能为空";
            case "l9900000029": return "激活码不存在或过期";
            case "l9900000030": return "短信服务连接失败";
            case "l9900000031": return "短信发送失败";
            case "l9900000032": return "文件不存在";
            case "l9900000033": return "删除文件出错";
            case "l9900000034": return "激活码格式错误";
            case "l9900000035": return "开始日期大于结束日期";
            case "l9900000036": return "开始日期或结束日期为空";
            case "l9900000037": return "消息发送失败";
            // Example: msg("l9900000038") returns "该用户已在其他设备登录", but "l990000038", with one digit
            // missing, matches no label and yields the default text.
            case "l9900000038": return "该用户已在其他设备登录";

            //登录相关错误码
            case "l0100100001": return "用户名不能为空";
            case "l0100100002": return "用户不存在";
            case "l0100100003": return "用户禁用，请联系管理员";
            case "l0100100004": return "用户名密码错误";
            case "l0100100005": return "注销失败";
            case "l0100100006": return "操作异常，请联系管理员";
            case "l0100100007": return "您已登录失败超过限制次数，请联系管理员";
            case "l0100100008": return "密码已过期,请通过【找回密码】重置";
            case "l0100100009": return "用户已失效，请联系管理员";
            case "l0100100010": return "用户未激活，请联系管理员";
            case "l0100100011": return "邮箱格式不对";
            case "l0100100012": return "用户名或邮箱地址不对";
            case "l0100100013": return "邮件发送失败，请联系管理员";
            case "l0100100014": return "找回密码链接已失效，请用最新的找回链接或再次找回";
            // The same text is returned for l0200300020 further down, so a message string cannot
            // be mapped back to one unique code. Callers that need to tell the two cases apart
            // must keep the code itself.
            case "l0100100015": return "CC号不能为空";
            case "l0100100016": return "错误的CC登录ip地址";
            case "l0100100017": return "错误的CC密钥";
            case "l0100100018": return "域账号在数据库中不存在";
            case "l0100100019": return "验证码不能为空";
            case "l0100100020": return "验证码失效";
            case "l0100100021": return "用户未绑定手机号码";
            case "l0100100022": return "用户不在域中或域服务错误";
            case "l0100100023": return "用户未绑定邮箱";
            case "l0100100024": return "验证码错误";
            case "l0100100025": return "域账号没有对应员工ID";
            case "l0100100026": return "CC用户已经登录使用过，不能再次使用";

            //功能服务关系、功能调用及运行日志相关错误码
            case "l0402100001": return "增加功能服务关系出错";
            case "l0402100002": return "更改功能服务关系出错";
            case "l0402100003": return "删除功能服务关系出错";
            case "l0402100004": return "查询功能服务关系出错";
            case "l0402100005": return "导入功能服务关系出错";
            case "l0402100006": return "导出功能服务关系出错";
            case "l0402100007": return "查询功能调用出错";
            case "l0402100008": return "统计功能调用出错";
            case "l0402100009": return "增加功能调用出错";
            case "l0402100010": return "更改功能调用出错";
            case "l0402100011": return "删除功能调用出错";
            case "l0402100012": return "查询运行日志出错";
            case "l0402100013": return "统计运行日志出错";
            case "l0402100014": return "增加运行日志出错";
            case "l0402100015": return "更改运行日志出错";
            case "l0402100016": return "删除运行日志出错";
            case "l0402100017": return "增加组件功能关系出错";
            case "l0402100018": return "修改组件功能关系出错";
            case "l0402100019": return "删除组件功能关系出错";
            case "l0402100020": return "查询组件功能关系出错";
            case "l0402100021": return "导入组件功能关系出错";
            case "l0402100022": return "导出组件功能关系出错";
            case "l0402100023": return "功能编号和服务接口不唯一";
            case "l0402100024": return "功能编号和功能路径不唯一";
            // The 7-day and 30-day limits here are wording only, and no date range is checked in
            // this method.
            case "l0402100025": return "统计数据只能查询7天的数据";
            case "l0402100026": return "统计数据只能查询30天的数据";

            //自定义责任人相关错误码
            case "l0601900001": return "自定义责任人接口名称已存在";
            case "l0601900002": return "自定义责任人操作异常";
            case "l0601900003": return "公共责任人接口不存在";
            case "l0601900004": return "责任人接口名称为空";
            case "l0601900005": return "导入责任人接口为空";
            case "l0601900006": return "导入责任人接口数据已存在";
            case "l0601900007": return "导入责任人接口操作异常";
            case "l0601900008": return "导入数据已经不存在";
            case "l0601900009": return "自定义责任人被引用，不能删除";

            //流程分类相关错误码
            case "l0601400001": return "分类名称已存在";
            case "l0601400002": return "删除分类失败";
            case "l0601400003": return "该分类已被流程模板引用，不能删除";
            case "l0601400004": return "该分类已被其他分类引用，不能删除";

            //流程模板相关错误码
            case "l0601500001": return "流程模板名称已经存在";
            case "l0601500002": return "流程模板操作异常";
            case "l0601500003": return "流程模板不存在";
            case "l0601500004": return "模板已启用,不能删除";
            case "l0601500005": return "删除代理失败";
            case "l0601500006": return "修改代理失败";
            // The {0} slot is returned as is. A caller can fill it with java.text.MessageFormat,
            // for example MessageFormat.format(msg("l0601500007"), "审批") gives "流程节点审批配置有错误".
            // MessageFormat treats apostrophes as quote marks, and none of the texts in this
            // switch contain one, so that call leaves the rest of the wording intact.
            case "l0601500007": return "流程节点{0}配置有错误";
            case "l0601500008": return "流程节点{0}不能驳回";
            case "l0601500009": return "不允许存在没有被线连接的步骤";
            case "l0601500010": return "分流步骤多于合流步骤，不符合要求";
            case "l0601500011": return "合流步骤多于分流步骤，不符合要求";
            // Here the slot comes first in the text, so the substituted step name opens the
            // sentence. Without substitution the user sees the literal "{0}".
            case "l0601500012": return "{0}步骤非结束节点，下一步骤不能为空";
            case "l0601500013": return "开始步骤PC表单不能为空";
            case "l0601500014": return "节点数据格式错误";
            case "l0601500015": return "保存到数据库失败";
            // Like its neighbours with {0}, this entry expects exactly one argument. Extra
            // arguments passed to a formatter would be ignored, because no {1} slot appears
            // anywhere in the switch.
            case "l0601500016": return "步骤{0}上的线条不能指向自身";
            case "l0601500017": return "步骤之间存在多条直接相连的连接线";

            //工作流引擎相关错误码
            case "l0701800001": return "没有传递主键";
            case "l0701800002": return "引擎Json参数没包含动作参数";
            case "l0701800003": return "流程节点键为空";
            case "l0701800004": return "流程节点不存在";
            case "l0701800005": return "流程模板键为空";
            case "l0701800006": return "流程模板不存在";
            case "l0701800007": return "该流程已经进入会签阶段，无法撤回，请知悉！";
            case "l0701800008": return "不支持重设到已有责任人";
            case "l0701800009": return "新责任人不能是当前步骤责任人";
            case "l0701800010": return "基本配置抄送的扩展SQL配置错误";
            case "l0701800011": return "动作关联脚本执行出错";
            case "l0701800012": return "获取下步骤及责任人信息失败";
            case "l0701800013": return "工作流引擎标签使用错误";
            case "l0701800014": return "自定义责任人(抄送人)只能是查询sql";
            case "l0701800015": return "条件表达式日期时间格式错误";
            case "l0701800016": return "条件表达式时间格式错误";
            case "l0701800017": return "汇总时只能执行审批与驳回动作";
            case "l0701800018": return "执行条件表达式错误";
            case "l0701800019": return "无法获取下一步骤信息或责任人信息";
            case "l0701800020": return "责任人分析失败";
            case "l0701800021": return "流程已结束，不能追加";
            case "l0701800022": return "当前节点已处理完成";
            case "l0701800023": return "扩展属性url解码出错";
            case "l0701800024": return "curr_step_id参数获取失败";
            case "l0701800025": return "抄送信息分析失败";
            case "l0701800026": return "工作流引擎执行出错";
            case "l0701800027": return "当前用户不是待办责任人";
            case "l0701800028": return "当前用户不是流程节点的责任人";
            case "l0701800029": return "用户不是有效用户";
            case "l0701800030": return "自定义抄送人不存在";
            case "l0701800031": return "自定义抄送人标签使用错误";
            case "l0701800032": return "自定义责任人标签使用错误";

            //菜单及页面相关错误码
            case "l0200400001": return "删除菜单失败";
            case "l0200400002": return "该存在下级节点不允许删除";
            // This group mixes success texts such as this one with failure texts under the same
            // prefix, so getting a code back from msg does not by itself mean an operation failed.
            // The caller decides success or failure from its own result and only looks up the
            // wording here.
            case "l0200400003": return "菜单删除成功";
            case "l0200400004": return "菜单删除失败";
            case "l0200400005": return "修改上级菜单失败";
            case "l0200400006": return "更换上级菜单成功";
            case "l0200400007": return "保存菜单失败";
            case "l0200400008": return "更新菜单信息失败";
            case "l0200400009": return "更新菜单信息成功";
            case "l0200400010": return "新增菜单失败";
            case "l0200400011": return "新增菜单成功";
            case "l0200400012": return "获取菜单信息失败";
            case "l0200400013": return "获取页面列表失败";
            case "l0200400014": return "保存成功";
            // "保存失败" is also the text for l0602000004 in the process-category sharing group. The
            // text is the same but the codes differ.
            case "l0200400015": return "保存失败";
            case "l0200400016": return "获取页面列表成功";
            case "l0200400017": return "删除成功";
            case "l0200400018": return "删除失败";
            case "l0200400019": return "更新成功";
            case "l0200400020": return "更新失败";
            case "l0200400021": return "快捷菜单已存在";
            case "l0200400022": return "页面正在使用无法删除";
            case "l0200400023": return "资源文件已存在";
            case "l0200400024": return "资源文件删除失败";
            case "l0200400025": return "页面名称已存在";
            case "l0200400026": return "快捷菜单参数不能为空";
            case "l0200400027": return "快捷菜单JSON格式错误";
            case "l0200400028": return "快捷菜单删除失败";
            case "l0200400029": return "快捷菜单批量删除失败";
            case "l0200400030": return "图标已经使用，不能删除";
            case "l0200400031": return "文件名太长";
            case "l0200400032": return "上传图标出错";

            //公告相关错误码
            case "l0301100001": return "公告获取失败";
            case "l0301100002": return "公告删除失败";
            case "l0301100003": return "标题不能为空";
            case "l0301100004": return "内容不能为空";
            case "l0301100005": return "公告发布失败";
            case "l0301100006": return "公告修改失败";
            case "l0301100007": return "今天已发布该标题的公告";
            case "l0301100008": return "数据来源不能为空";
            case "l0301100009": return "公告已被删除";

            //代理相关错误码
            case "l0601700001": return "代理已存在";

            //系统设置及密码相关错误码
            case "l0200300001": return "获取我的菜单失败!";
            case "l0200300002": return "密码修改成功";
            case "l0200300003": return "密码修改失败";
            case "l0200300004": return "旧密码验证错误";
            case "l0200300005": return "旧密码不能和新密码相同";
            case "l0200300006": return "获取菜单树失败!";
            case "l0200300007": return "加载系统设置成功";
            case "l0200300008": return "加载系统设置失败";
            case "l0200300009": return "保存系统设置成功";
            case "l0200300010": return "保存系统设置失败";
            case "l0200300011": return "密码不符合密码规则";
            // The rule about the three most recent passwords is stated only in this text. Any
            // history check must be done by the code that raises this error.
            case "l0200300012": return "新密码不能与最近三次设置的密码相同";
            case "l0200300013": return "该版本已存在";
            case "l0200300014": return "版本删除失败";
            // The limit of 9 failed logins appears only in the wording. If the enforced maximum
            // differs, the message will not follow it.
            case "l0200300015": return "密码登录错误次数不能大于9次";
            case "l0200300016": return "非法的用户、组织或角色";
            case "l0200300017": return "非法的菜单";
            case "l0200300018": return "同一个对象不能设置多个默认主页";
            case "l0200300019": return "设置主页异常";
            // The same text as l0100100015 in the login group, returned under a second code in the
            // system-settings group.
            case "l0200300020": return "CC号不能为空";
            case "l0200300021": return "用户名不能为空";
            case "l0200300022": return "MQ消息设置未开启";
            case "l0200300023": return "系统未设置系统编号";
            case "l0200300024": return "接收人不能为空";
            case "l0200300025": return "消息内容不能为空";

            //流程分类共享设置相关错误码
            case "l0602000001": return "取消共享成功";
            case "l0602000002": return "取消共享设置失败";
            case "l0602000003": return "已存在此用户流程分类设置";
            case "l0602000004": return "保存失败";

            //用户相关错误码
            case "l0501000001": return "查询错误";
            // Under the user heading, l0501000001 just above has a different prefix from the
            // l05002 codes that follow. A heading in this switch is a comment only and groups
            // nothing at runtime.
            case "l0500200001": return "用户名已经存在";
            case "l0500200002": return "参数错误";
            case "l0500200003": return "用户所属组织非空";
            case "l0500200004": return "用户登录名不能为空";
            case "l0500200005": return "用户列表获取错误";
            case "l0500200006": return "用户信息获取错误";
            case "l0500200007": return "用户信息修改错误";
            case "l0500200008": return "新增用户错误";
            case "l0500200009": return "用户ID不能为空";
            case "l0500200010": return "用户删除失败";
            case "l0500200011": return "用户名已存在且无效";
            // Example: msg("l0500200012") returns "内置用户不能删除". Whether a user is built in is
            // decided by the caller, not here.
            case "l0500200012": return "内置用户不能删除";
            case "l0500200013": return "用户启用失败";

            //用户权限相关错误码
            case "l0500800001": return "用户权限操作失败";

            //角色相关错误码
            case "l0500500001": return "角色不存在";
            case "l0500500002": return "角色保存成功";
            case "l0500500003": return "获取角色列表失败";
            case "l0500500004": return "新增角色失败";
            case "l0500500005": return "修改角色失败";
            case "l0500500006": return "添加成员失败";
            case "l0500500007": return "成员删除失败";
            case "l0500500008": return "成员加载失败";
            case "l0500500009": return "组织ID不能为空";
            case "l0500500010": return "角色编码不能为空";
            case "l0500500011": return "角色名称不能为空";
            case "l0500500012": return "角色编号已存在";
            case "l0500500013": return "角色名称已存在";
            case "l0500500014": return "修改成员失败";
            case "l0500500015": return "删除成员失败";
            case "l0500500016": return "删除角色失败";
            case "l0500500017": return "更新角色权限成功";
            case "l0500500018": return "角色权限操作失败";
            case "l0500500019": return "角色权限保存成功";
            case "l0500500020": return "角色的组织关系已经存在";
            case "l0500500021": return "不能修改角色的组织关系类型";
            // The organisation-count limit named in this text has no number here. The actual limit
            // is whatever the raising code enforces.
            case "l0500500022": return "所属组织数目超过限制";
            case "l0500500023": return "内置角色不能删除";

            //岗位相关错误码
            case "l0500600001": return "岗位新增成功";
            case "l0500600002": return "岗位新增失败";
            case "l0500600003": return "岗位修改成功";
            case "l0500600004": return "岗位修改失败";
            case "l0500600005": return "删除失败,请先删除岗位用户";
            case "l0500600006": return "删除失败,请先删除检查父岗位";
            case "l0500600007": return "删除失败";
            case "l0500600008": return "删除成功";
            case "l0500600009": return "新增岗位成员成功";
            case "l0500600010": return "新增岗位成员失败";
            case "l0500600011": return "删除岗位成员成功";
            case "l0500600012": return "删除岗位成员失败";
            case "l0500600013": return "岗位ID不能为空";
            case "l0500600014": return "岗位名称不能为空";
            case "l0500600015": return "该岗位名称已存在";
            case "l0500600016": return "该岗位已被引用";

            //组织架构相关错误码
            case "l0500700001": return "组织编码为空";
            case "l0500700002": return "组织名称为空";
            case "l0500700003": return "组织关系已存在";
            case "l0500700004": return "组织关系嵌套引用";
            case "l0500700005": return "组织关系不存在";
            case "l0500700006": return "组织架构下有用户存在";
            case "l0500700007": return "组织架构有关联角色";
            case "l0500700008": return "添加组织关系失败";
            case "l0500700009": return "更新组织关系失败";
            case "l0500700010": return "删除组织关系失败";
            case "l0500700011": return "父组织架构非法";
            case "l0500700012": return "组织编码已经存在";
            case "l0500700013": return "组织架构不存在";
            case "l0500700014": return "组织架构已被使用，无法删除";
            case "l0500700015": return "组织架构操作异常";
            // The slot takes a record number from an import, so formatting this text with 5 gives
            // "第5条记录异常：组织编号或名称为空". Nothing here checks that the number is positive or starts at 1.
            case "l0500700016": return "第{0}条记录异常：组织编号或名称为空";
            case "l0500700017": return "第{0}条记录异常：组织类型不正确";
            case "l0500700018": return "第{0}条记录异常：序号不正确，需为正整数";
            case "l0500700019": return "第{0}条记录异常：组织编号重复";
            case "l0500700020": return "第{0}条记录异常：组织ID重复";
            case "l0500700021": return "组织ID已经存在";
            case "l0500700022": return "导入组织数据失败";
            case "l0500700023": return "导入数据中包含不存在的组织管理员";
            case "l0500700024": return "第{0}条记录异常：组织ID已存在";
            case "l0500700025": return "第{0}条记录异常：组织编号已存在";
            case "l0500700026": return "公司下存在同名的角色";

            //组织权限相关错误码
            case "l0500900001": return "组织权限列表获取错误";
            case "l0500900002": return "更新组织权限成功";
            case "l0500900003": return "更新组织权限失败";

            //功能服务关系导入相关错误码
            case "l0502300001": return "第{0}条记录异常：功能编号、名称、接口不能为空";
            // This entry and the next differ by one word ("异常" against "导入异常") while reporting the
            // same duplicate key, so both codes give nearly identical messages.
            case "l0502300002": return "第{0}条记录异常：功能编号和服务接口组成的唯一键重复";
            case "l0502300003": return "第{0}条记录导入异常：功能编号和服务接口组成的唯一键重复";
            case "l0502300004": return "第{0}条记录异常：功能编号、名称、路径不能为空";
            // This text and the one for l0502300006 are character for character the same, so the
            // two codes can only be told apart by the code itself.
            case "l0502300005": return "第{0}条记录异常：功能编号和功能路径组成的唯一键重复";
            case "l0502300006": return "第{0}条记录异常：功能编号和功能路径组成的唯一键重复";
            case "l0502300007": return "第{0}条记录异常：功能名称过长";
            case "l0502300008": return "第{0}条记录异常：编号过长";
            case "l0502300009": return "第{0}条记录异常：服务接口过长";
            case "l0502300010": return "第{0}条记录异常：描述过长";
            case "l0502300011": return "第{0}条记录异常：功能路径过长";
            case "l0502300012": return "第{0}条记录异常：组织ID过长";
            case "l0502300013": return "第{0}条记录异常：组织类型不能为空";
            // Import entries from here on also use {0} for the row number and need the same
            // substitution before they are shown.
            case "l0502300014": return "第{0}条记录异常：功能路径格式不正确";
            case "l0502300015": return "第{0}条记录异常：功能编号命名不符合规范";
            case "l0502300016": return "第{0}条记录异常：服务接口命名不符合规范";

            //应用菜单相关错误码
            case "l1201200001": return "菜单名称已存在";
            case "l1201200002": return "获取菜单列表信息失败";
            case "l1201200003": return "菜单添加失败";
            case "l1201200004": return "菜单编辑失败";
            case "l1201200005": return "菜单删除失败";
            case "l1201200006": return "获取菜单信息失败";
            case "l1201200007": return "菜单名称不能为空";
            case "l1201200008": return "菜单图标不能为空";
            case "l1201200009": return "菜单ID不能为空";
            case "l1201200010": return "设置权限失败";
            case "l1201200011": return "设置菜单有效性失败";
            case "l1201200012": return "获取通讯录失败";

            //我的应用相关错误码
            case "l1201300001": return "我的应用添加失败";
            case "l1201300002": return "应用列表获取失败";
            case "l1201300003": return "获取菜单的未读记录数失败";
            case "l1201300004": return "我的应用取消失败";
            case "l1201300005": return "该流程已是常用流程";
            case "l1201300006": return "生成二维码失败";
            case "l1201300007": return "IOS消息推送连接超时";

            //支付相关错误码
            case "l1302200001": return "获取商品信息异常";
            // The payment group ends at l1302200016. Any code past that number in this prefix,
            // such as l1302200017, is not listed and returns the default.
            case "l1302200002": return "支付宝签单异常";
            case "l1302200003": return "支付宝验签单异常";
            case "l1302200004": return "支付宝查询历史异常";
            case "l1302200005": return "指定的帐单号不存在";
            case "l1302200006": return "错误的支付宝异步帐单信息";
            case "l1302200007": return "创建支付宝扫码支付订单错误";
            case "l1302200008": return "输入的订单格式错误";
            case "l1302200009": return "支付宝App支付订单输入格式错误";
            case "l1302200010": return "支付宝App支付签名失败";
            case "l1302200011": return "创建刷卡支付订单错误";
            case "l1302200012": return "该订单已支付";
            case "l1302200013": return "订单支付失败";
            case "l1302200014": return "取消订单失败";
            case "l1302200015": return "申请退款失败";
            case "l1302200016": return "订单查询失败";

            // This is the only English text the method returns, and it covers every string that
            // matches no label exactly, including codes with stray spaces or the wrong letter
            // case. A caller that checks for an unknown code by comparing with this literal must
            // use the exact spelling and capitalisation shown.
            default:
                return "unknown Error code";
        }

    }
}
