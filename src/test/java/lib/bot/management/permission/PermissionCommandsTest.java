/*
 * Runs the example perm command and perms add, remove, list and show end to end through the
 * harness. Member 12 holds role 20, 11 is an administrator and 13 has neither. Assertions compare
 * the full send, react, edit and unreact log, so they pin both the text and the order of replies.
 */
package lib.bot.management.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import lib.bot.Discord;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;

import org.junit.jupiter.api.Test;

class PermissionCommandsTest {

    private final Discord discord = new Discord();
    private final Role plain = discord.role(20);
    private final Member admin = discord.member(11, true);
    private final Member withRole = discord.member(12, false, plain);
    private final Member without = discord.member(13, false);

    @Test
    void permAnswersAdministratorsAndHoldersOfGuildAdmin() {
        // Before guild.admin is granted to role 20, member 12 gets no reply. The administrator is
        // answered from the start, and member 12 is answered once the role is added, while 13 is
        // never answered.
        discord.say(withRole, ".t perm");
        discord.say(admin, ".t perm");
        discord.say(admin, ".t perms add guild.admin <@&20>");
        discord.say(withRole, ".t perm");
        discord.say(without, ".t perm");
        assertEquals(List.of("send#100 You have the guild.admin permission",
                "send#101 Success|Added 1 roles to permission guild.admin||",
                "send#102 You have the guild.admin permission"), discord.log);
    }

    @Test
    void addAndRemoveRolesByMentionOrIdForAdministratorsOnly() {
        // The non-admin gets no reply. <@&20>, 30 and 31 are added (3 roles), then 30 and role 20
        // are removed (2), leaving [31].
        discord.say(without, ".t perms add key 30");
        discord.say(admin, ".t perms add key <@&20> 30 31");
        discord.say(admin, ".t perms remove key 30 <@&20>");
        assertEquals(List.of("send#100 Success|Added 3 roles to permission key||",
                "send#101 Success|Removed 2 roles from permission key||"), discord.log);
        assertEquals(List.of(31L), discord.dao.getRolesWithPermission(Discord.GUILD, "key"));
    }

    @Test
    void listPagesFiveKeys() {
        // Six keys at five per page make two pages. ➡️ edits message 100 to page 2 and removes the
        // admin's reaction.
        for (String key : List.of("a", "b", "c", "d", "e", "f")) discord.dao.addRoleToPermission(Discord.GUILD, key, 1L);
        discord.say(without, ".t perms list");
        discord.say(admin, ".t perms list");
        discord.react(admin, 100, "➡️");
        assertEquals(List.of("send#100 Custom permissions on this server|null|a=,b=,c=,d=,e=|Page 1/2",
                "react#100 ⬅️", "react#100 ➡️",
                "edit#100 Custom permissions on this server|null|f=|Page 2/2", "unreact#100 ➡️ 11"), discord.log);
    }

    @Test
    void showPagesFifteenRoleMentionsInOneField() {
        // Sixteen roles at fifteen per page: page 1 lists roles 1 to 15 in one unnamed field, and
        // page 2 shows role 16.
        for (long role = 1; role <= 16; role++) discord.dao.addRoleToPermission(Discord.GUILD, "key", role);
        discord.say(admin, ".t perms show key");
        discord.react(admin, 100, "➡️");
        List<String> first = new ArrayList<>();
        for (long role = 1; role <= 15; role++) first.add("<@&" + role + ">");
        assertEquals(List.of("send#100 Roles with permissions key|null|=" + String.join("\n", first) + "|Page 1/2",
                "react#100 ⬅️", "react#100 ➡️",
                "edit#100 Roles with permissions key|null|=<@&16>|Page 2/2", "unreact#100 ➡️ 11"), discord.log);
    }

}
